/*
 * Small array helpers. The class name clashes with java.util.Arrays, which is why its calls are
 * fully qualified.
 */
package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Helpers over arrays.
 */
public final class Arrays {
	private Arrays() {
	}

	/**
	 * @return a read only list of the items, in order
	 */
	@SafeVarargs
	public static <T> List<T> asList(T... items) {
		// The items are copied first, so later changes to the argument array do not show through.
		return Collections.unmodifiableList(new ArrayList<>(java.util.Arrays.asList(items)));
	}

	/**
	 * @return a read only set of the items, in order, without duplicates
	 */
	@SafeVarargs
	public static <T> Set<T> asSet(T... items) {
		// LinkedHashSet keeps each first occurrence in argument order, so (b, a, b) gives [b, a].
		return Collections.unmodifiableSet(new LinkedHashSet<>(java.util.Arrays.asList(items)));
	}

	/**
	 * @return true if the array holds an item equal to the value; false for a <code>null</code> array
	 */
	public static boolean contains(Object value, Object[] items) {
		if (items != null) {
			for (Object item : items) {
				// Objects.equals lets a null value match a null item.
				if (Objects.equals(value, item)) {
					return true;
				}
			}
		}
		return false;
	}
}
