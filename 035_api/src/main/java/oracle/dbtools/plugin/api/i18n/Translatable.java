/*
 * Renders text for a reader's locale. Implementations supply the preference-list form and the
 * default form, and the single-locale form delegates to the preference-list form.
 */
package oracle.dbtools.plugin.api.i18n;

import java.util.Collections;
import java.util.Locale;

/**
 * Text that can be rendered in the language a reader prefers.
 */
public interface Translatable {

	/**
	 * The text in the first of the preferred locales that it is available in, else in the default
	 * language.
	 */
	String toString(Iterable<Locale> localePreference);

	/**
	 * The text in the given locale, else in the default language.
	 */
	default String toString(Locale locale) {
		// Wraps the one locale as a one-element preference list, so the fallback to the default
		// language is the same.
		return toString(Collections.singletonList(locale));
	}

	/**
	 * The text in the default locale.
	 */
	@Override
	String toString();
}
