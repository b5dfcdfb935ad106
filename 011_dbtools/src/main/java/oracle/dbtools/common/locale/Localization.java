/*
 * Pairs a request's locale preference with lookups that try translated resource names before the
 * untranslated one. choose reads the preference once. resources wraps any Resources so that each
 * get walks the names from candidates in order and returns the first resource found.
 */
package oracle.dbtools.common.locale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;

/**
 * The localization of a request: its preferred locale, and the translations of resources into it.
 * A resource <code>page.html</code> is translated by <code>page_fr_CA.html</code> or
 * <code>page_fr.html</code>, looked for in that order before the resource itself.
 */
public final class Localization {
	private final LocalePreference preference;

	private Localization(LocalePreference preference) {
		this.preference = preference;
	}

	/**
	 * @return the localization of the locales the request prefers
	 */
	public static Localization choose(HttpServletRequest request) {
		return new Localization(LocalePreferences.INSTANCE.preference(request));
	}

	/**
	 * @return the preferred locale
	 */
	public Locale locale() {
		return preference.firstPreference();
	}

	/**
	 * @param text text entered by a user, such as a label, which has a single language
	 * @return the text to show in the preferred locale: the text itself
	 */
	public String localize(String text) {
		return text;
	}

	/**
	 * @return the resources translated into the preferred locales where translations exist
	 */
	public Resources resources(final Resources resources) {
		// The candidate names are worked out again on every lookup, and a null path finds nothing.
		return path -> {
			if (path == null) {
				return null;
			}
			for (String candidate : candidates(path)) {
				Resource resource = resources.get(candidate);
				if (resource != null) {
					return resource;
				}
			}
			return null;
		};
	}

	private List<String> candidates(String path) {
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		// Only a dot after the last slash marks an extension. So "v1.2/readme" has none, and its
		// candidates are "v1.2/readme_fr" and so on.
		String base = dot > slash ? path.substring(0, dot) : path;
		String extension = dot > slash ? path.substring(dot) : "";
		List<String> candidates = new ArrayList<>();
		// For the preferences [fr_CA, en] and "docs/page.html", this yields docs/page_fr_CA.html,
		// docs/page_fr.html and docs/page_en.html, and then docs/page.html.
		for (Locale locale : preference) {
			if (!locale.getCountry().isEmpty()) {
				candidates.add(base + '_' + locale.getLanguage() + '_' + locale.getCountry() + extension);
			}
			if (!locale.getLanguage().isEmpty()) {
				candidates.add(base + '_' + locale.getLanguage() + extension);
			}
		}
		// The untranslated path always comes last, as the fallback.
		candidates.add(path);
		return candidates;
	}

	@Override
	public String toString() {
		return "Localization " + preference;
	}
}
