/*
 * Attaches to an HTTP handler the path templates it serves.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The path templates an HTTP handler is dispatched for.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Dispatches {

	// Each entry is a PathTemplate annotation; there is no default.
	PathTemplate[] value();
}
