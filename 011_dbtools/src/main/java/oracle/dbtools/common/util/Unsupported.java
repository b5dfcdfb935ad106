/*
 * Offers one static method that always throws UnsupportedOperationException, for operations a type
 * refuses; no instances can be made.
 */
package oracle.dbtools.common.util;

/**
 * Refuses operations a type does not support, such as changes to an immutable collection.
 */
public final class Unsupported {
	private Unsupported() {
	}

	/**
	 * @throws UnsupportedOperationException always
	 */
	public static void unsupported() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
}
