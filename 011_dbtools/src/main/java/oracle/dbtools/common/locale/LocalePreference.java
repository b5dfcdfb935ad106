/*
 * Wraps an ordered list of locales with no duplicates. of() builds it from any sequence and falls
 * back to DEFAULT, so firstPreference always has an element to return. Equality and hashing follow
 * the list, order included.
 */
package oracle.dbtools.common.locale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The locales a user prefers, most preferred first; never empty.
 */
public final class LocalePreference implements oracle.dbtools.plugin.api.i18n.LocalePreference {

	/** The preference of the JVM's default locale. */
	public static final LocalePreference DEFAULT = new LocalePreference(Collections.singletonList(Locale.getDefault()));

	private final List<Locale> locales;

	private LocalePreference(List<Locale> locales) {
		// A read-only view, so the list cannot change after construction.
		this.locales = Collections.unmodifiableList(locales);
	}

	/**
	 * @return the preference of the locales, {@link #DEFAULT} if there are none
	 */
	public static LocalePreference of(Iterable<Locale> locales) {
		List<Locale> list = new ArrayList<>();
		if (locales != null) {
			for (Locale locale : locales) {
				// Nulls are skipped and repeats are dropped, keeping the first position: [fr, en,
				// fr] becomes [fr, en].
				if (locale != null && !list.contains(locale)) {
					list.add(locale);
				}
			}
		}
		// DEFAULT holds the default locale as it was when this class was loaded, not as it is now.
		return list.isEmpty() ? DEFAULT : new LocalePreference(list);
	}

	@Override
	public Locale firstPreference() {
		return locales.get(0);
	}

	@Override
	public Iterator<Locale> iterator() {
		return locales.iterator();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LocalePreference && locales.equals(((LocalePreference) obj).locales);
	}

	@Override
	public int hashCode() {
		return locales.hashCode();
	}

	@Override
	public String toString() {
		return locales.toString();
	}
}
