/*
 * Factory methods for Selector lambdas that match everything, match by Objects.equals, or invert
 * another selector.
 */
package oracle.dbtools.common.util;

import java.util.Objects;

/**
 * Common {@link Selector}s.
 */
public final class Selectors {
	private Selectors() {
	}

	/**
	 * @return a selector that selects every value
	 */
	public static <T> Selector<T> all() {
		return item -> Boolean.TRUE;
	}

	/**
	 * @return a selector that selects the values equal to <code>value</code>
	 */
	public static <T> Selector<T> eq(final Object value) {
		return item -> Objects.equals(value, item);
	}

	/**
	 * @return a selector that selects the values <code>selector</code> does not
	 */
	public static <T> Selector<T> not(final Selector<T> selector) {
		// A null from the inner selector counts as not selected, so the negation selects that
		// value.
		return item -> !Boolean.TRUE.equals(selector.apply(item));
	}
}
