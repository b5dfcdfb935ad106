/*
 * Tells a servlet which path template its request matched. It reads the dispatch score from the
 * same request attribute that DispatchHooks uses. When that score is a PatternDispatchScore, it
 * matches the score's pattern again against the request URI to recover the parameter values, and
 * wraps them in a Match.
 */
package oracle.dbtools.http.dispatch;

import javax.servlet.http.HttpServletRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.dispatch.hooks.DispatchHooks;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;

/**
 * Tells a servlet which of its {@code @PathTemplate}s the request matched, and the values of the
 * template's parameters and of the request's query parameters.
 */
@Provides(PathTemplates.class)
public class PathTemplatesImpl implements PathTemplates {

	/**
	 * The match of the template the request was dispatched with, or null when it was not
	 * dispatched through a path template.
	 */
	@Override
	public PathTemplateMatch matchedTemplate(HttpServletRequest request) {
		// A missing attribute, or any other kind of score, falls into the null branch below.
		Object score = request.getAttribute(DispatchHooks.DISPATCH_SCORE);
		if (!(score instanceof PatternDispatchScore)) {
			return null;
		}
		PatternDispatchScore pattern = (PatternDispatchScore) score;
		// The score keeps only the pattern, so the values are found by matching it again against
		// the current request URI; a URI it does not match gives null.
		RoutePatternMatch match = pattern.pattern().matches(UriRequest.uriRequest(request));
		if (match == null) {
			return null;
		}
		return new Match(pattern.name(), pattern.pattern().toString(), match);
	}

	/**
	 * Holds the template name, the text of the pattern and the match; its accessors read only
	 * these and never the request again.
	 */
	private static final class Match implements PathTemplateMatch {
		private final String name;
		private final String pattern;
		private final RoutePatternMatch match;

		Match(String name, String pattern, RoutePatternMatch match) {
			this.name = name;
			this.pattern = pattern;
			this.match = match;
		}

		@Override
		public String name() {
			return name;
		}

		@Override
		public String pattern() {
			return pattern;
		}

		@Override
		public MultiMap<String, String> parameters() {
			// Path parameters and query parameters go into one multimap, so a name found in both
			// keeps the values from both.
			ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
			return parameters.add(match.parameters()).add(match.queryParameters()).build();
		}

		@Override
		public Map<String, String> parameters(boolean decode) {
			// Unlike parameters(), only path parameters are used here, with no query parameters;
			// each key keeps the single value that MultiMap.get gives, in keySet order, which the
			// LinkedHashMap preserves.
			MultiMap<String, String> parameters = match.parameters(decode);
			Map<String, String> values = new LinkedHashMap<>();
			for (String key : parameters.keySet()) {
				values.put(key, parameters.get(key));
			}
			return values;
		}

		@Override
		public String toString() {
			return "PathTemplateMatch [name=" + name + ", pattern=" + pattern + "]";
		}
	}
}
