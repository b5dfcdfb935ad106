package oracle.dbtools.syntax.utils.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation to indicate that a particular field or method can be ignored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
	ElementType.FIELD,
	ElementType.METHOD })
public @interface Ignore {
	// Free text, empty by default.
	String value() default "";
}
