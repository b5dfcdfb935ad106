/*
 * A runtime-retained type annotation that carries a PreHookPolicy for a dispatcher.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Whether the configured pre-hook runs before the annotated dispatcher.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface PreHookSupport {

	// Defaults to ENABLE, so a bare annotation keeps the pre-hook running.
	PreHookPolicy value() default PreHookPolicy.ENABLE;
}
