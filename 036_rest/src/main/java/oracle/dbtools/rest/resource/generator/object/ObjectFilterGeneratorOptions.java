/*
 * Carries the layout settings that ObjectGenericStatements reads while writing a where clause; the
 * builder holds the defaults, and build() copies them into a fixed object.
 */
package oracle.dbtools.rest.resource.generator.object;

/**
 * How a generated where clause is written: its indentation, the prefixes of the identifiers it
 * compares, and whether it selects the item by its keys.
 */
class ObjectFilterGeneratorOptions {

	private ObjectFilterGeneratorOptions(Builder builder) {
		this.indentation = builder.indentation;
		this.leftPrefix = builder.leftPrefix;
		this.rightPrefix = builder.rightPrefix;
		this.includeKeys = builder.includeKeys;
	}

	static Builder builder() {
		return new Builder();
	}

	/**
	 * Whether the key condition is part of the clause.
	 */
	boolean includeKeys() {
		return includeKeys;
	}

	/**
	 * Whether the clause is written on lines of its own, indented.
	 */
	boolean indenting() {
		// Zero and negative values both mean inline; ObjectGenericStatements calls indentation()
		// only after indenting() is true, so a negative value never reaches repeat, which would
		// throw.
		return indentation > 0;
	}

	/**
	 * The indentation of each line of the clause: one space per level.
	 */
	String indentation() {
		// For example 1 gives one space, which itemQuery uses to put where and each condition on
		// lines of their own.
		return " ".repeat(indentation);
	}

	/**
	 * The prefix of the identifiers of the object's columns, or null.
	 */
	String leftPrefix() {
		return leftPrefix;
	}

	/**
	 * The prefix of the identifiers the columns are compared with, or null when they are compared
	 * with bind values.
	 */
	String rightPrefix() {
		// With a right prefix no bind parameters are added, since the columns are compared with
		// other identifiers.
		return rightPrefix;
	}

	private final boolean includeKeys;
	private final int indentation;
	private final String leftPrefix;
	private final String rightPrefix;

	/**
	 * Builds {@link ObjectFilterGeneratorOptions}; by default the clause is not indented and
	 * includes the keys.
	 */
	static class Builder {

		ObjectFilterGeneratorOptions build() {
			return new ObjectFilterGeneratorOptions(this);
		}

		Builder includeKeys(boolean includeKeys) {
			this.includeKeys = includeKeys;
			return this;
		}

		Builder indentation(int indentation) {
			this.indentation = indentation;
			return this;
		}

		/**
		 * Prepended as given to the quoted name: prefix t. and column EMPNO give t."EMPNO".
		 */
		Builder leftPrefix(String leftPrefix) {
			this.leftPrefix = leftPrefix;
			return this;
		}

		Builder rightPrefix(String rightPrefix) {
			this.rightPrefix = rightPrefix;
			return this;
		}

		private boolean includeKeys = true;
		private int indentation;
		private String leftPrefix;
		private String rightPrefix;
	}
}
