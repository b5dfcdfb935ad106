package oracle.dbtools.plugin.api.security.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A named privilege and the roles that grant it: a user holding any one of the roles holds the
 * privilege, and a privilege without roles is held by every authenticated user.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface Privilege {

	/**
	 * The name of the privilege.
	 */
	String name();

	/**
	 * The roles that grant the privilege.
	 */
	String[] roles() default {};

	/**
	 * The realm the roles belong to; empty for the default realm.
	 */
	String realm() default "";
}
