/*
 * The contract for a multi-valued header set that is never changed in place; changes go through a
 * Builder, and build returns a new set.
 */
package oracle.dbtools.http.entities;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableCollection;

/**
 * An immutable set of HTTP headers. Names are matched ignoring case; a name may have several
 * values.
 */
public interface EntityHeaders {

	interface Builder {
		/**
		 * Appends a value and keeps any earlier values of the same name, unlike set.
		 */
		Builder add(CharSequence name, String value);

		/**
		 * Replaces every value of the header with the given one.
		 */
		Builder set(CharSequence name, String value);

		/**
		 * Drops every value of the name.
		 */
		Builder remove(CharSequence name);

		boolean isEmpty();

		EntityHeaders build();
	}

	/**
	 * Every header value, in the order added, as name and value pairs.
	 */
	<N extends CharSequence> ImmutableCollection<Map.Entry<N, String>> entries();

	/**
	 * The header with the given name, ignoring case, or null if absent.
	 */
	EntityHeader header(CharSequence name);

	/**
	 * The names of the headers, each in the spelling first used.
	 */
	Set<String> headerNames();

	/**
	 * True when the set holds no header values at all.
	 */
	boolean isEmpty();

	/**
	 * The values of the header with the given name, ignoring case; empty when absent.
	 */
	Collection<String> values(Object name);

	/**
	 * A builder for a changed copy; this set itself stays as it is.
	 */
	Builder modify();

	/**
	 * The number of header values.
	 */
	int size();
}
