/*
 * Lets a type tell whether it holds nothing, without giving a size.
 */
package oracle.dbtools.common.util;

/**
 * Something that may hold nothing.
 */
public interface MaybeEmpty {
	boolean isEmpty();
}
