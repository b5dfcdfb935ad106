/*
 * A checked exception with a fixed message and no state of its own.
 */
package oracle.dbtools.parser;

/**
 * Thrown when a parse is stopped because its thread was interrupted.
 */
public class ParsingCancelled extends Exception {
	private static final long serialVersionUID = 1L;

	public ParsingCancelled() {
		super("Parsing cancelled");
	}
}
