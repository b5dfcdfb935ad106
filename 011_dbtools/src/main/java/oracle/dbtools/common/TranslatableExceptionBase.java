/*
 * Carries a Translatable message inside a runtime exception. The constructor renders the message
 * once in the default locale for the plain message, and getMessage(Locale) renders it again in
 * whichever locale is asked for.
 */
package oracle.dbtools.common;

import java.util.Locale;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Base of exceptions with a {@link Translatable} message. {@link #getMessage()} renders it in the
 * default locale, {@link #getLocalizedMessage()} too.
 */
public abstract class TranslatableExceptionBase extends RuntimeException implements TranslatableException {
	private static final long serialVersionUID = 1L;

	/**
	 * The field is transient, so after deserialization it is null and getMessage(Locale) then
	 * returns null.
	 */
	private final transient Translatable message;

	protected TranslatableExceptionBase(Translatable message) {
		this(message, null);
	}

	protected TranslatableExceptionBase(Translatable message, Throwable cause) {
		super(message == null ? null : message.toString(), cause);
		this.message = message;
	}

	@Override
	public Translatable getTranslatableMessage() {
		return message;
	}

	/**
	 * @return the message in the locale
	 */
	public String getMessage(Locale locale) {
		return message == null ? null : message.toString(locale);
	}
}
