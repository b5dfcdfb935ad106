/*
 * A runtime-retained type annotation that gives a paginated handler its number of items per page.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The number of items per page of the annotated paginated HTTP handler.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface PageSize {

	// Has no default, so every use must give it.
	int value();
}
