/*
 * Renders a row as its columns in order, using only name, get and size, so a subclass supplies the
 * data and the text comes for free.
 */
package oracle.dbtools.common.query;

/**
 * Helpers for {@link ResultRow}s.
 */
public final class ResultRows {
	private ResultRows() {
	}

	/**
	 * A base for rows, rendering them as <code>{NAME=value, ...}</code>.
	 */
	public abstract static class Base implements ResultRow {
		protected Base() {
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder("{");
			// Columns run from 1 to size inclusive, so two columns NAME and ID give {NAME=x,
			// ID=3}, and no columns give {}.
			for (int i = 1; i <= size(); i++) {
				if (i > 1) {
					b.append(", ");
				}
				b.append(name(i)).append('=').append(get(i));
			}
			return b.append('}').toString();
		}
	}
}
