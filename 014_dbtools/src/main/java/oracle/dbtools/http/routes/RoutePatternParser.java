/*
 * Turns pattern text into tokens by walking it one segment at a time, then chooses the pattern
 * type from the tokens. Text that contains a brace is handed whole to a URI template instead. The
 * builder reuses the same type choice through pattern.
 */
package oracle.dbtools.http.routes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses route pattern text.
 * <p>
 * Segments are separated by {@code /}. A segment is a glob {@code *}, a parameter {@code :name}
 * (with an optional modifier: {@code :name?} optional, {@code :name*} eager), a compound parameter
 * {@code :a,b} or a literal. A pattern with a {@code {name}} placeholder is a URI template.
 */
final class RoutePatternParser {

	private RoutePatternParser() {
	}

	static RoutePattern parse(final String text) {
		if (text == null) {
			throw new IllegalArgumentException("null route pattern");
		}
		if (text.indexOf('{') >= 0) {
			return new URITemplatePattern(text.startsWith("/") ? text : "/" + text);
		}
		final List<PathToken> tokens = new ArrayList<>();
		// The leading slash is dropped and never becomes a token, so '/items/:id' gives literal,
		// separator, parameter.
		final String path = text.startsWith("/") ? text.substring(1) : text;
		int start = 0;
		while (start <= path.length()) {
			int end = path.indexOf('/', start);
			final boolean last = end == -1;
			if (last) {
				end = path.length();
			}
			final String segment = path.substring(start, end);
			// Empty segments are skipped but their separators are kept: 'a/' ends with a
			// separator, and '/' gives no tokens at all.
			if (!segment.isEmpty()) {
				tokens.add(token(segment, text));
			}
			if (last) {
				break;
			}
			tokens.add(PathToken.separator());
			start = end + 1;
		}
		return pattern(tokens);
	}

	static RoutePattern pattern(final List<PathToken> tokens) {
		final PathTokens list = new PathTokens(tokens);
		for (final PathToken token : tokens) {
			// One glob anywhere is enough to make a glob pattern.
			if (token.type() == PathToken.Type.GLOB) {
				return new GlobPattern(list);
			}
		}
		return new TemplatePattern(list);
	}

	private static PathToken token(final String segment, final String text) {
		if ("*".equals(segment)) {
			return PathToken.glob();
		}
		if (segment.charAt(0) != ':') {
			return PathToken.literal(segment);
		}
		String name = segment.substring(1);
		RoutePattern.ParameterModifier modifier = null;
		if (!name.isEmpty()) {
			// ':id?' gives OPTIONAL and the name 'id'; a lone ':' or ':?' leaves no name and is
			// rejected below.
			modifier = RoutePattern.ParameterModifier.from(name.charAt(name.length() - 1));
			if (modifier != null) {
				name = name.substring(0, name.length() - 1);
			}
		}
		if (name.isEmpty()) {
			throw new IllegalArgumentException("A parameter has no name in route pattern: " + text);
		}
		if (name.indexOf(',') >= 0) {
			// ':a,b' gives a compound parameter of a and b; ':a,,b' has an empty name and fails.
			final List<String> names = Arrays.asList(name.split(","));
			for (final String n : names) {
				if (n.isEmpty()) {
					throw new IllegalArgumentException("A parameter has no name in route pattern: " + text);
				}
			}
			return PathToken.compoundParameter(names, modifier);
		}
		return PathToken.parameter(name, modifier);
	}
}
