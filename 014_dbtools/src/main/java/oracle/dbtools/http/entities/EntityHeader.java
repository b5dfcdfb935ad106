/*
 * The contract for one named header holding its values.
 */
package oracle.dbtools.http.entities;

import java.util.Collection;

/**
 * One HTTP header with all of its values.
 */
public interface EntityHeader {

	/**
	 * The header name as it was spelled.
	 */
	String name();

	/**
	 * The first value.
	 */
	String value();

	Collection<String> values();

	/**
	 * True if the header has the given name, ignoring case.
	 */
	default boolean matches(CharSequence name) {
		// A null name never matches; "content-type" matches a header named "Content-Type".
		return name != null && name().equalsIgnoreCase(name.toString());
	}
}
