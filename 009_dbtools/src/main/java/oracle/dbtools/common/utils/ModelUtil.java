/*
 * Null-tolerant checks on model values: whether a text has length, and whether two values are
 * equal.
 */
package oracle.dbtools.common.utils;

import java.util.Objects;

/**
 * Small checks on model values.
 */
public final class ModelUtil {
	private ModelUtil() {
	}

	/**
	 * @return true if the text is neither null nor empty
	 */
	public static boolean hasLength(String text) {
		// Whitespace counts as length, so " " gives true.
		return text != null && !text.isEmpty();
	}

	/**
	 * @return true if both are null or they are equal
	 */
	public static boolean areEqual(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
