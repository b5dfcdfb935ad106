/*
 * Lets a sized type get isEmpty for free from its size.
 */
package oracle.dbtools.common.util;

/**
 * Something that knows how many items it holds.
 */
public interface HasSize {
	/**
	 * @return the number of items
	 */
	int size();

	/**
	 * @return true if there are no items
	 */
	default boolean isEmpty() {
		return size() == 0;
	}
}
