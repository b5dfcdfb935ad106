package oracle.dbtools.common.service.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class listed in <code>META-INF/oracle.dbtools.common.services</code> as a service
 * provider of the {@link oracle.dbtools.common.service.ServiceLocator}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
	/**
	 * @return the service types provided; by default the interfaces the class implements, or the
	 *         class itself
	 */
	Class<?>[] provides() default {};

	/**
	 * @return true to start the provider when {@link oracle.dbtools.common.service.ServiceLocator#activateImmediates()}
	 *         is called, false to start it when it is first acquired
	 */
	boolean immediate() default false;

	/**
	 * @return the properties of the provider
	 */
	Property[] properties() default {};
}
