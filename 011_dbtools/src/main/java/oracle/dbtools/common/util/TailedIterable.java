package oracle.dbtools.common.util;

/**
 * An iterable whose first and last items can be had directly.
 */
public interface TailedIterable<T> extends Iterable<T>, HasSize {
	/**
	 * @return the first item, or <code>null</code> if empty
	 */
	T first();

	/**
	 * @return the last item, or <code>null</code> if empty
	 */
	T last();
}
