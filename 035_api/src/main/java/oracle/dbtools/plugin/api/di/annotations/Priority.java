package oracle.dbtools.plugin.api.di.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Orders the providers of a service. Providers are grouped by {@link #ring()}, lower rings first;
 * within a ring, a higher {@link #value()} comes first. A type without this annotation has ring 0
 * and value 0.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Priority {

	/**
	 * The priority within the ring; higher values are ordered first.
	 */
	int value() default 0;

	/**
	 * The ring, a coarse ordering group; lower rings are ordered first.
	 */
	int ring() default 0;
}
