package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Indicates whether a type's functional schemas are eligible for dispatch.
 */
@Documented
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface DispatchesFunctionalSchema {

	/**
	 * Defines eligibility of functional schemas for dispatch.
	 * Default {@link FunctionalSchemaPolicy#NOT_ELIGIBLE NOT_ELIGIBLE}.
	 *
	 */
	FunctionalSchemaPolicy value() default FunctionalSchemaPolicy.NOT_ELIGIBLE;

}
