/*
 * An immutable challenge. The constructor checks the scheme and takes a snapshot of the
 * parameters, equality ignores the case of the scheme, and toString writes the header value with
 * quotes and backslashes escaped.
 */
package oracle.dbtools.plugin.api.security;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The challenge made by {@link AuthenticationChallenge#of(String, Map)}.
 */
final class AuthenticationChallengeImpl implements AuthenticationChallenge {

	private final String scheme;
	private final Map<String, String> parameters;

	AuthenticationChallengeImpl(String scheme, Map<String, String> parameters) {
		this.scheme = Objects.requireNonNull(scheme);
		// Copying into a LinkedHashMap keeps the caller's order and shields the challenge from
		// later changes to the caller's map.
		this.parameters = parameters == null ? Collections.emptyMap()
				: Collections.unmodifiableMap(new LinkedHashMap<>(parameters));
	}

	@Override
	public Map<String, String> parameters() {
		return parameters;
	}

	@Override
	public String scheme() {
		return scheme;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AuthenticationChallengeImpl)) {
			return false;
		}
		AuthenticationChallengeImpl other = (AuthenticationChallengeImpl) obj;
		// Schemes compare without regard to case, so Basic equals BASIC when the parameters also
		// match.
		return scheme.equalsIgnoreCase(other.scheme) && parameters.equals(other.parameters);
	}

	@Override
	public int hashCode() {
		// Lower-cases the scheme in the root locale, so challenges that are equal get equal
		// hashes.
		return Objects.hash(scheme.toLowerCase(java.util.Locale.ROOT), parameters);
	}

	/**
	 * The header value: the scheme, then each parameter as a quoted string, comma separated.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(scheme);
		String separator = " ";
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			b.append(separator).append(parameter.getKey()).append("=\"");
			// A null value is written as empty quotes, for example realm="".
			String value = parameter.getValue() == null ? "" : parameter.getValue();
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				// A quote or backslash gets a backslash in front, so the value a"b is written as
				// "a\"b".
				if (c == '"' || c == '\\') {
					b.append('\\');
				}
				b.append(c);
			}
			b.append('"');
			separator = ", ";
		}
		return b.toString();
	}
}
