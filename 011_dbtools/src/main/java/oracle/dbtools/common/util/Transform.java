package oracle.dbtools.common.util;

/**
 * Turns a value of one type into a value of another.
 */
@FunctionalInterface
public interface Transform<X, Y> {
	/**
	 * @param x the input
	 * @return the transformed value
	 */
	Y apply(X x);
}
