/*
 * Names the HTTP authentication schemes and maps scheme names from the request header onto them.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.util.Locale;

/**
 * The HTTP authentication schemes a resource accepts, as named in the {@code Authorization}
 * request header.
 */
public enum HTTPAuthenticationScheme {
	/**
	 * Any scheme, or none.
	 */
	ANY,
	BASIC,
	BEARER,
	DIGEST,
	NEGOTIATE,
	/**
	 * A scheme not listed here.
	 */
	OTHER;

	/**
	 * The scheme with the given name, ignoring case; {@link #ANY} for a missing or empty name and
	 * {@link #OTHER} for an unknown one.
	 */
	public static HTTPAuthenticationScheme value(String name) {
		if (name == null || name.trim().isEmpty()) {
			return ANY;
		}
		// Locale.ROOT keeps the uppercasing independent of the default locale.
		String upper = name.trim().toUpperCase(Locale.ROOT);
		for (HTTPAuthenticationScheme scheme : values()) {
			// ANY and OTHER are never matched by name: " bearer " gives BEARER, while "any" or
			// "Foo" gives OTHER.
			if (scheme != ANY && scheme != OTHER && scheme.name().equals(upper)) {
				return scheme;
			}
		}
		return OTHER;
	}
}
