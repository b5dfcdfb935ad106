/*
 * transformInput returns the input text of the Parsed given at construction, unchanged, on every
 * call.
 */
package oracle.dbtools.parser;

/**
 * The rewrites of a parsed text that a translating Arbori program records. Stand-in: the Arbori
 * stand-in has no actions, so no rewrite is ever recorded and the text comes back as it was.
 */
public class Substitutions {
	private final Parsed target;

	public Substitutions(Parsed target) {
		this.target = target;
	}

	/** The text with the recorded rewrites applied. */
	public String transformInput() {
		return target.getInput();
	}
}
