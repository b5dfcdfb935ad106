/*
 * A runtime-retained annotation, allowed on handler classes and on single methods, that names the
 * privilege they need.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name of the privilege required to access the annotated HTTP handler, or the annotated
 * handler method.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface RequiresPrivilege {

	// The privilege name has no default, so every use must give one.
	String value();
}
