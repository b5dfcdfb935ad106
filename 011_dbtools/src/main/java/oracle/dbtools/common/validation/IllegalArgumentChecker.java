/*
 * Static checks that throw IllegalArgumentException naming the first bad argument by its one-based
 * position. A private helper decides emptiness for texts, collections, maps, arrays and the
 * MaybeEmpty and HasSize types.
 */
package oracle.dbtools.common.validation;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import oracle.dbtools.common.util.HasSize;
import oracle.dbtools.common.util.MaybeEmpty;

/**
 * Checks method arguments, throwing {@link IllegalArgumentException} for bad ones.
 */
public final class IllegalArgumentChecker {
	private IllegalArgumentChecker() {
	}

	/**
	 * @throws IllegalArgumentException if any value is <code>null</code>
	 */
	public static void ifNullThrowIAE(Object... values) {
		// Reached when the array itself is null, as in a call passing (Object[]) null.
		if (values == null) {
			throw new IllegalArgumentException("null argument");
		}
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				// Positions count from one: a null third argument gives "Argument 3 is null".
				throw new IllegalArgumentException("Argument " + (i + 1) + " is null");
			}
		}
	}

	/**
	 * @throws IllegalArgumentException if any value is <code>null</code> or empty: an empty text,
	 *                                  collection, map or array, or anything else that is empty
	 */
	public static void ifNullOrEmptyThrowIAE(Object... values) {
		// Nulls are ruled out first because empty calls getClass on its argument.
		ifNullThrowIAE(values);
		for (int i = 0; i < values.length; i++) {
			if (empty(values[i])) {
				throw new IllegalArgumentException("Argument " + (i + 1) + " is empty");
			}
		}
	}

	/**
	 * @throws IllegalArgumentException if the value is outside <code>[min, max]</code>
	 */
	public static void ifOutsideBoundsThrowIAE(long value, long min, long max) {
		// Both bounds are inclusive: with bounds 0 and 10, the value 10 passes and 11 fails.
		if (value < min || value > max) {
			throw new IllegalArgumentException(value + " is outside [" + min + ", " + max + "]");
		}
	}

	/**
	 * The first matching type decides. Values of any other type, such as an Integer 0, count as
	 * not empty.
	 */
	private static boolean empty(Object value) {
		if (value instanceof CharSequence) {
			return ((CharSequence) value).length() == 0;
		} else if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		} else if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		} else if (value instanceof MaybeEmpty) {
			return ((MaybeEmpty) value).isEmpty();
		} else if (value instanceof HasSize) {
			return ((HasSize) value).isEmpty();
		} else if (value.getClass().isArray()) {
			// Array.getLength also covers primitive arrays, such as an empty int[].
			return Array.getLength(value) == 0;
		}
		return false;
	}
}
