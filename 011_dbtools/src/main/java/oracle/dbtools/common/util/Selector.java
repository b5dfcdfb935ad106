package oracle.dbtools.common.util;

/**
 * A condition on values: selects the values for which {@link #apply(Object)} is true.
 */
@FunctionalInterface
public interface Selector<T> extends Transform<T, Boolean> {
	/**
	 * @param item the value to test
	 * @return true if the value is selected
	 */
	@Override
	Boolean apply(T item);
}
