package oracle.dbtools.syntax.utils.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation to indicate ordering names for the elements of the annotated
 * type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Order {
	/**
	 * Names to assign to each element, in order
	 *
	 * @return String[]
	 */
	String[] value() default {};
}
