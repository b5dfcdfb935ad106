/*
 * Matches a brace template by compiling it once into a regular expression. In it, each placeholder
 * captures one or more characters other than a slash, and all other text is quoted literally.
 * Placeholder names are kept in order, so capture group i+1 belongs to name i. The pattern has no
 * tokens and cannot be modified, and its ordering key replaces each placeholder with the parameter
 * placeholder character.
 */
package oracle.dbtools.http.routes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * A URI template such as {@code /items/{id}}, whose {@code {name}} placeholders each match the text
 * of one segment, or part of one.
 */
public final class URITemplatePattern extends RoutePatternBase {

	private final String text;
	private final Pattern regex;
	private final List<String> names;

	URITemplatePattern(final String text) {
		super(canonical(text));
		this.text = text;
		final List<String> names = new ArrayList<>();
		final StringBuilder regex = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			// '/items/{id}.json' gives a quoted '/items/', a capture group and a quoted '.json',
			// with the names [id].
			final int open = text.indexOf('{', i);
			final int close = open == -1 ? -1 : text.indexOf('}', open);
			// Text after an unmatched brace is quoted as literal text.
			if (open == -1 || close == -1) {
				regex.append(Pattern.quote(text.substring(i)));
				break;
			}
			if (open > i) {
				regex.append(Pattern.quote(text.substring(i, open)));
			}
			names.add(text.substring(open + 1, close));
			regex.append("([^/]+)");
			i = close + 1;
		}
		this.regex = Pattern.compile(regex.toString());
		this.names = Collections.unmodifiableList(names);
	}

	private static char[] canonical(final String text) {
		final String path = text.startsWith("/") ? text.substring(1) : text;
		// The leading slash is dropped and each '{...}' becomes one placeholder character, so
		// '/items/{id}' and '/items/{key}' get the same key and are then told apart by their text.
		return path.replaceAll("\\{[^}]*\\}", String.valueOf(PathTokenPattern.URI_PARAMETER_LITERAL)).toCharArray();
	}

	@Override
	public boolean isCollection() {
		return text.endsWith("/");
	}

	@Override
	public Builder modify() {
		throw new UnsupportedOperationException("A URI template cannot be modified: " + text);
	}

	@Override
	public Iterable<PathToken> tokens() {
		return Collections.emptyList();
	}

	@Override
	protected RoutePatternMatch matches(final String rawPath, final MultiMap<String, String> queryParameters) {
		final Matcher matcher = regex.matcher(rawPath);
		// The whole path must match, so '/items/3/x' fails against '/items/{id}'.
		if (!matcher.matches()) {
			return null;
		}
		final ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
		for (int i = 0; i < names.size(); ++i) {
			parameters.add(names.get(i), matcher.group(i + 1));
		}
		final ImmutableMultiMap<String, String> values = parameters.build();
		return new RoutePatternMatch() {
			@Override
			public MultiMap<String, String> parameters() {
				return values;
			}

			@Override
			public MultiMap<String, String> parameters(final boolean decode) {
				if (!decode) {
					return values;
				}
				// Decoded values are rebuilt on every call, while the raw ones are built once per
				// match.
				final ImmutableMultiMap.Builder<String, String> decoded = Immutables.multiMaps().builder();
				for (final Map.Entry<String, String> value : values.entries()) {
					decoded.add(value.getKey(), URLEncoding.decode(value.getValue()));
				}
				return decoded.build();
			}

			@Override
			public MultiMap<String, String> queryParameters() {
				return queryParameters;
			}

			@Override
			public String path() {
				return rawPath;
			}
		};
	}

	@Override
	public String toString() {
		return text;
	}
}
