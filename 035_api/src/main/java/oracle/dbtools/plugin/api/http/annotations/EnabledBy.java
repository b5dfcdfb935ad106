/*
 * Ties an HTTP handler to boolean configuration settings that switch it on, combined as its
 * condition says.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The configuration settings that enable an HTTP handler. Under {@link Condition#ALL} the handler
 * is enabled unless one of them is false; under {@link Condition#ANY} it is enabled when one of
 * them is true.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface EnabledBy {

	/**
	 * How the settings are combined.
	 */
	enum Condition {
		ALL,
		ANY
	}

	/**
	 * The names of boolean configuration settings.
	 */
	String[] value();

	// Without an explicit condition every listed setting counts, so a single false setting
	// disables the handler.
	Condition condition() default Condition.ALL;
}
