/*
 * An immutable pairing of a severity Type with a TranslatableMessage, both required to be
 * non-null. It is built only through the static factories. Its text is rendered either as the
 * message's default string or in one given locale.
 */
package oracle.dbtools.http.cookies.messages;

import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import oracle.dbtools.common.TranslatableMessage;

/**
 * A message about the outcome of an earlier request, e.g. a failed sign in, shown on the next
 * page.
 */
public final class StatusMessage {

	public enum Type {
		INFO, SUCCESS, WARNING, ERROR
	}

	private final Type type;
	private final TranslatableMessage message;

	private StatusMessage(Type type, TranslatableMessage message) {
		// requireNonNull makes a missing type or message fail when the object is created instead
		// of when it is shown.
		this.type = Objects.requireNonNull(type);
		this.message = Objects.requireNonNull(message);
	}

	public TranslatableMessage message() {
		return message;
	}

	@Override
	public String toString() {
		return message.toString();
	}

	/**
	 * The text of the message in the locale.
	 */
	public String toString(Locale locale) {
		// Wraps the locale as a one-element preference list for the message.
		return message.toString(Collections.singletonList(locale));
	}

	public Type type() {
		return type;
	}

	public static StatusMessage error(TranslatableMessage message) {
		return of(Type.ERROR, message);
	}

	public static StatusMessage info(TranslatableMessage message) {
		return of(Type.INFO, message);
	}

	public static StatusMessage of(Type type, TranslatableMessage message) {
		return new StatusMessage(type, message);
	}
}
