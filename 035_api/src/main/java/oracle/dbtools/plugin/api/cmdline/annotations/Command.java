package oracle.dbtools.plugin.api.cmdline.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * Names and describes a {@link oracle.dbtools.plugin.api.cmdline.CommandProvider}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Command {

	/**
	 * The name the command is invoked with.
	 */
	String name();

	/**
	 * The description shown in the usage.
	 */
	TranslatableText description();

	/**
	 * Whether the command is run with the arguments that follow its name.
	 */
	boolean processArgs() default true;

	/**
	 * Whether the command is listed in the usage.
	 */
	boolean documented() default true;
}
