/*
 * A marker class compared by identity; the private constructor means it never has instances.
 */
package oracle.dbtools.common.stmt;

/**
 * Stands for the type of a statement parameter declared without one; its values are bound as
 * whatever type they have.
 */
public final class UnknownParameterType {
	private UnknownParameterType() {
	}
}
