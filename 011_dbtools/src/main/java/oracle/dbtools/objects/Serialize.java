/*
 * Kept at run time so that reflection can read the policy, whether the annotation sits on a bean
 * class or on one of its getters.
 */
package oracle.dbtools.objects;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sets the {@link SerializationPolicy} of the properties of an {@link ImmutableBean} class, or of
 * one property getter.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Serialize {
	SerializationPolicy value();
}
