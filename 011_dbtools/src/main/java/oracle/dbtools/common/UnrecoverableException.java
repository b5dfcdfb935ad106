/*
 * Exception for failures the program cannot recover from. unrecoverable() turns any throwable into
 * one, reusing the throwable when it already is one.
 */
package oracle.dbtools.common;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A failure the program cannot recover from, such as a missing configuration.
 */
public class UnrecoverableException extends TranslatableExceptionBase {
	private static final long serialVersionUID = 1L;

	public UnrecoverableException(Translatable message) {
		super(message);
	}

	public UnrecoverableException(Translatable message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @return the cause itself if it is unrecoverable, otherwise an unrecoverable exception caused
	 *         by it
	 */
	public static UnrecoverableException unrecoverable(Throwable cause) {
		// The same instance is returned, so wrapping twice adds no extra layer.
		if (cause instanceof UnrecoverableException) {
			return (UnrecoverableException) cause;
		}
		// The message is the cause's text, or its class name when it has none, so a bare
		// NullPointerException gives java.lang.NullPointerException. A null cause gives a plain
		// message that renders as "null".
		String text = cause == null ? null : cause.getMessage();
		if (text == null && cause != null) {
			text = cause.getClass().getName();
		}
		return new UnrecoverableException(Translatables.notTranslatable(text), cause);
	}
}
