/*
 * Collects generated text in a StringBuilder; each instance accumulates across calls until
 * toString reads it.
 */
package oracle.dbtools.mle_js;

/**
 * Expression nodes of the JavaScript support; here only the text builder that the duality-view
 * generators write their statements with.
 */
public class ExpNode {

	/**
	 * A text being built line by line, indented in tabs of four spaces.
	 */
	public static class StringAdd {

		private static final String TAB = "    ";

		private final StringBuilder text = new StringBuilder();

		/** Appends the text after the given number of tabs. */
		public void addTabs(String name, int index) {
			// A negative count is treated as zero, since String.repeat would throw; e.g. index 2
			// adds eight spaces.
			text.append(TAB.repeat(Math.max(index, 0))).append(name);
		}

		public StringAdd addText(String name) {
			text.append(name);
			return this;
		}

		/** Starts a new line and appends the text after the given number of tabs. */
		public void addNL_Tabs(String name, int index) {
			addNL();
			addTabs(name, index);
		}

		public StringAdd addNL() {
			text.append('\n');
			return this;
		}

		@Override
		public String toString() {
			return text.toString();
		}
	}
}
