/*
 * Derives MaybeEmpty's isEmpty from size, so implementors need only supply size().
 */
package oracle.dbtools.syntax.utils.core;

public interface HasSize extends MaybeEmpty {
	@Override
	default boolean isEmpty() {
		return 0 == size();
	}

	int size();
}
