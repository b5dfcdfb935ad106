/*
 * Names how a collection iterates, and tests whether an immutable map, set or multi map has a
 * given ordering and comparator. Each test needs both to match, and comparators are compared with
 * equals, so a null comparator matches only null and two separately made comparators match only if
 * their equals says so.
 */
package oracle.dbtools.common.util;

import java.util.Comparator;
import java.util.Objects;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.ImmutableSet;

/**
 * The iteration order of a collection.
 */
public enum Ordering {
	/** No particular order. */
	UNSPECIFIED,
	/** The order in which items were added. */
	INSERTION,
	/** Sorted by a comparator, or by natural order without one. */
	SORTED;

	/**
	 * @return true if the map has the given ordering and comparator
	 */
	public static boolean equals(ImmutableMap<?, ?> map, Ordering ordering, Comparator<?> comparator) {
		return map.ordering() == ordering && Objects.equals(map.comparator(), comparator);
	}

	/**
	 * @return true if the set has the given ordering and comparator
	 */
	public static boolean equals(ImmutableSet<?> set, Ordering ordering, Comparator<?> comparator) {
		return set.ordering() == ordering && Objects.equals(set.comparator(), comparator);
	}

	/**
	 * @return true if the multi map has the given ordering and comparator
	 */
	public static boolean equals(ImmutableMultiMap<?, ?> map, Ordering ordering, Comparator<?> comparator) {
		return map.ordering() == ordering && Objects.equals(map.comparator(), comparator);
	}
}
