/*
 * Static factories for header sets and single headers, plus a text form with one line per value;
 * header sets are always built through EntityHeadersBuilder.
 */
package oracle.dbtools.http.entities;

import java.util.Collections;
import java.util.Map;

/**
 * Makes HTTP header sets.
 */
public final class Entities {

	private Entities() {
	}

	/**
	 * A builder of an empty header set.
	 */
	public static EntityHeaders.Builder headers() {
		return new EntityHeadersBuilder();
	}

	/**
	 * The headers given as name, value, name, value, ...
	 *
	 * @throws IllegalArgumentException if a name has no value
	 */
	public static EntityHeaders headers(String... nameValuePairs) {
		// For example, ("Accept","a","Host","h") is four items and gives two headers, while three
		// items throw.
		if (nameValuePairs.length % 2 != 0) {
			throw new IllegalArgumentException("Header names and values must be given in pairs");
		}
		EntityHeaders.Builder headers = headers();
		for (int i = 0; i < nameValuePairs.length; i += 2) {
			// The builder skips a null value, so such a pair adds nothing.
			headers.add(nameValuePairs[i], nameValuePairs[i + 1]);
		}
		return headers.build();
	}

	/**
	 * A single header with one value.
	 */
	public static EntityHeader header(CharSequence name, String value) {
		return new EntityHeaderImpl(name, Collections.singletonList(value));
	}

	/**
	 * The headers one per line, as {@code Name: value}.
	 */
	public static String toString(EntityHeaders headers) {
		StringBuilder b = new StringBuilder();
		// There is one line per value, so a header with two values prints two lines, in the order
		// they were added.
		for (Map.Entry<CharSequence, String> entry : headers.<CharSequence>entries()) {
			b.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
		}
		return b.toString();
	}
}
