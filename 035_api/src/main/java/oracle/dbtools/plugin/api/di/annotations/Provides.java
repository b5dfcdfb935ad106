package oracle.dbtools.plugin.api.di.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type, or a static final field, as a provider of services to dependency injection.
 * <p>
 * With no value, the annotated type (or the field's declared type) provides itself and every type
 * it extends or implements. With a value, it provides exactly the listed types.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface Provides {

	/**
	 * The services provided; empty means the annotated type and all of its super types.
	 */
	Class<?>[] value() default {};
}
