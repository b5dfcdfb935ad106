/*
 * Turns a servlet request's Accept-Language preferences into a LocalePreference. INSTANCE serves
 * code without injection, and the injectable constructor serves the container.
 */
package oracle.dbtools.common.locale;

import jakarta.inject.Inject;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Finds the locales a request prefers, from its <code>Accept-Language</code> header.
 */
@Provides
public class LocalePreferences {
	public static final LocalePreferences INSTANCE = new LocalePreferences();

	@Inject
	public LocalePreferences() {
	}

	/**
	 * @return the locales the request prefers, the default locale when it states none
	 */
	public LocalePreference preference(HttpServletRequest request) {
		// Without the header, the servlet container would still report its own default locale from
		// getLocales. The header is checked first so that DEFAULT is returned instead.
		if (request == null || request.getHeader("Accept-Language") == null) {
			return LocalePreference.DEFAULT;
		}
		return LocalePreference.of(Collections.list(request.getLocales()));
	}
}
