/*
 * Parses patterns by delegating to the parser, after joining a module base path and a service
 * pattern with exactly one slash between them.
 */
package oracle.dbtools.http.routes;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The route pattern parser. It holds no state, so one instance serves everyone.
 */
@Provides
public class RoutePatternsProvider implements RoutePatterns {

	private static final RoutePatternsProvider INSTANCE = new RoutePatternsProvider();

	public static RoutePatternsProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public RoutePattern routePattern(final String pattern) {
		return RoutePatternParser.parse(pattern);
	}

	@Override
	public RoutePattern servicePattern(final String basePath, final String pattern) {
		final StringBuilder b = new StringBuilder();
		if (basePath != null && !basePath.isEmpty()) {
			if (!basePath.startsWith("/")) {
				b.append('/');
			}
			b.append(basePath);
		}
		final String relative = pattern == null ? "" : pattern;
		// Joining rules: '/hr/' with '/x' drops one slash, 'hr' with 'x' gains one, and both give
		// '/hr/x'; '/hr/' with 'employees/:id' is appended as it is.
		if (b.length() > 0 && b.charAt(b.length() - 1) == '/' && relative.startsWith("/")) {
			b.append(relative, 1, relative.length());
		} else if (b.length() > 0 && b.charAt(b.length() - 1) != '/' && !relative.startsWith("/") && !relative.isEmpty()) {
			b.append('/').append(relative);
		} else {
			b.append(relative);
		}
		return routePattern(b.toString());
	}

	@Override
	public RoutePattern servicePattern(final String basePath, final String pattern, final int version) {
		// The version is not used here: the parser recognizes both syntaxes from the text.
		return servicePattern(basePath, pattern);
	}

	@Override
	public <T> RoutePatternSet.Builder<T> patternSet(final Class<T> type) {
		// The class argument only fixes T; it is not passed to the builder.
		return new RoutePatternSetImpl.Builder<T>(null);
	}
}
