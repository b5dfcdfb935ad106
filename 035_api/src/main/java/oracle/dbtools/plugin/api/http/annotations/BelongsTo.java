/*
 * Names the API that an HTTP handler belongs to.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The API (service) the annotated HTTP handler belongs to.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface BelongsTo {

	// Required; there is no default name.
	String value();
}
