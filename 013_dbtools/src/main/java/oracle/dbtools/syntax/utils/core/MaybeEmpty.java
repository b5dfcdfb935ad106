/*
 * Single-method contract for anything that can report whether it holds no content.
 */
package oracle.dbtools.syntax.utils.core;

public interface MaybeEmpty {
	boolean isEmpty();
}
