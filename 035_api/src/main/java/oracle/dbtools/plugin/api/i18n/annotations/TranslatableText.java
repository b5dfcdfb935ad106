package oracle.dbtools.plugin.api.i18n.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Refers to a translatable message in an annotation: the message with the given {@link #id()} in
 * the message bundle of the given {@link #type()}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface TranslatableText {

	/**
	 * The type whose message bundle holds the text.
	 */
	Class<?> type();

	/**
	 * The message identifier within the bundle.
	 */
	String id();
}
