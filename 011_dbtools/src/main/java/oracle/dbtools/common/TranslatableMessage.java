/*
 * The pattern is resolved at each render, not at construction. pattern() tries the bundle for each
 * preferred locale, then the default locale, then the default text, then the marked key. toString
 * then formats that pattern with the arguments. Without a bundle, the default text is plain text
 * and goes through MessageFormat only when arguments are given. Equality and hashing compare the
 * argument contents, so two messages built alike are equal.
 */
package oracle.dbtools.common;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A message that is translated when it is rendered: the text of <code>messageId</code> in the
 * resource bundle named after the bundle class (for example
 * <code>oracle.dbtools.http.HttpMessages.properties</code>), formatted with the arguments by
 * {@link MessageFormat}. When the bundle has no such key the default text is used, and when that is
 * empty the key marked as <code>!key!</code>.
 */
public class TranslatableMessage implements Translatable {
	private final Class<?> bundle;
	private final String messageId;
	private final String defaultText;
	private final Object[] arguments;

	/**
	 * @param bundle      the class naming the resource bundle
	 * @param messageId   the key of the message in the bundle
	 * @param defaultText the pattern used when the bundle has no such key
	 * @param arguments   the message arguments
	 */
	public TranslatableMessage(Class<?> bundle, String messageId, String defaultText, Object... arguments) {
		this.bundle = bundle;
		this.messageId = messageId;
		this.defaultText = defaultText;
		// A null varargs array becomes an empty one, so toString, equals and hashCode never test
		// for null.
		this.arguments = arguments == null ? new Object[0] : arguments;
	}

	/**
	 * A message that is not translated.
	 *
	 * @param text the text of the message
	 */
	public TranslatableMessage(String text) {
		this(null, null, text);
	}

	public Class<?> bundle() {
		return bundle;
	}

	public String messageId() {
		return messageId;
	}

	public Object[] arguments() {
		// The array is cloned so callers cannot change the arguments this message renders with.
		return arguments.clone();
	}

	@Override
	public String toString() {
		return toString(Collections.singletonList(Locale.getDefault()));
	}

	@Override
	public String toString(Iterable<Locale> localePreference) {
		String pattern = pattern(localePreference);
		if (bundle == null) {
			// plain text is shown as given, it is not a pattern
			return arguments.length == 0 ? pattern : MessageFormat.format(pattern, arguments);
		}
		// The formatting locale is the first preference, even when the pattern came from a later
		// locale or from the default one. A null or empty preference list falls back to the
		// default locale.
		Locale locale = Locale.getDefault();
		if (localePreference != null) {
			for (Locale l : localePreference) {
				locale = l;
				break;
			}
		}
		return new MessageFormat(pattern, locale).format(arguments);
	}

	private String pattern(Iterable<Locale> localePreference) {
		if (bundle == null || messageId == null) {
			// String.valueOf turns a null default text into the text "null".
			return String.valueOf(defaultText);
		}
		if (localePreference != null) {
			for (Locale locale : localePreference) {
				String text = lookup(locale);
				if (text != null) {
					return text;
				}
			}
		}
		String text = lookup(Locale.getDefault());
		if (text != null) {
			return text;
		}
		// An empty default text counts as absent. Translatables.valueOf passes "", so there a
		// missing key "x.y" renders as "!x.y!".
		if (defaultText != null && !defaultText.isEmpty()) {
			return defaultText;
		}
		return '!' + messageId + '!';
	}

	private String lookup(Locale locale) {
		try {
			// A null locale is looked up as Locale.ROOT, using the bundle class's own class
			// loader. A missing bundle and a missing key both end up as null through
			// MissingResourceException.
			ResourceBundle resources = ResourceBundle.getBundle(bundle.getName(), locale == null ? Locale.ROOT : locale,
					bundle.getClassLoader());
			return resources.getString(messageId);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TranslatableMessage)) {
			return false;
		}
		TranslatableMessage other = (TranslatableMessage) obj;
		return Objects.equals(bundle, other.bundle) && Objects.equals(messageId, other.messageId)
				&& Objects.equals(defaultText, other.defaultText) && Arrays.equals(arguments, other.arguments);
	}

	@Override
	public int hashCode() {
		return Objects.hash(bundle, messageId, defaultText, Arrays.hashCode(arguments));
	}
}
