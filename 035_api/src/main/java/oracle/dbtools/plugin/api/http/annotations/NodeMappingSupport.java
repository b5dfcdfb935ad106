/*
 * Declares whether a dispatcher may be reached through a node mapping.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Whether the annotated dispatcher may be reached through a node mapping.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface NodeMappingSupport {

	// Defaults to ALLOWED, so the annotation used without a value permits node mapping.
	NodeMappingPolicy value() default NodeMappingPolicy.ALLOWED;
}
