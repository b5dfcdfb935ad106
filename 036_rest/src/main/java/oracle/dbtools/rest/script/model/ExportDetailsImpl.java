/*
 * Holds export options as final fields copied from a mutable Builder. Callers set options on the
 * builder in any order, then build copies the current values into a new instance. Later builder
 * calls do not change instances already built, and one builder can build several instances.
 * Getters only return the stored values; nothing is checked, defaulted or converted.
 */
package oracle.dbtools.rest.script.model;

/**
 * Immutable {@link ExportDetails}; options not given are null.
 */
public class ExportDetailsImpl implements ExportDetails {

	/**
	 * Private, so instances come only from Builder.build; it reads the builder's private fields
	 * directly, which a nested class permits.
	 */
	private ExportDetailsImpl(Builder builder) {
		this.dataName = builder.dataName;
		this.delimiter = builder.delimiter;
		this.encoding = builder.encoding;
		this.format = builder.format;
		// Flags are copied as Boolean references, so null stays null rather than becoming false.
		this.header = builder.header;
		this.isCompressed = builder.isCompressed;
		this.isDeployCloud = builder.isDeployCloud;
		this.isInsertCommit = builder.isInsertCommit;
		this.isQuerySaved = builder.isQuerySaved;
		this.leftEnclosure = builder.leftEnclosure;
		this.lineTerminator = builder.lineTerminator;
		this.queryName = builder.queryName;
		this.rightEnclosure = builder.rightEnclosure;
		// The Number keeps its runtime type. For example, a Double of 100.0 is returned as that
		// Double, not converted to a whole number.
		this.rowInterval = builder.rowInterval;
		this.separateDataFile = builder.separateDataFile;
		this.tableName = builder.tableName;
	}

	@Override
	public String dataName() {
		return dataName;
	}

	@Override
	public String delimiter() {
		return delimiter;
	}

	@Override
	public String encoding() {
		return encoding;
	}

	@Override
	public String format() {
		return format;
	}

	/**
	 * May be null when the builder never set it; callers must check before unboxing.
	 */
	@Override
	public Boolean header() {
		return header;
	}

	@Override
	public Boolean isCompressed() {
		return isCompressed;
	}

	@Override
	public Boolean isDeployCloud() {
		return isDeployCloud;
	}

	@Override
	public Boolean isInsertCommit() {
		return isInsertCommit;
	}

	@Override
	public Boolean isQuerySaved() {
		return isQuerySaved;
	}

	@Override
	public String leftEnclosure() {
		return leftEnclosure;
	}

	@Override
	public String lineTerminator() {
		return lineTerminator;
	}

	@Override
	public String queryName() {
		return queryName;
	}

	@Override
	public String rightEnclosure() {
		return rightEnclosure;
	}

	@Override
	public Number rowInterval() {
		return rowInterval;
	}

	@Override
	public Boolean separateDataFile() {
		return separateDataFile;
	}

	@Override
	public String tableName() {
		return tableName;
	}

	/**
	 * Final and set only in the constructor, so an instance never changes after build.
	 */
	private final String dataName;
	private final String delimiter;
	private final String encoding;
	private final String format;
	private final Boolean header;
	private final Boolean isCompressed;
	private final Boolean isDeployCloud;
	private final Boolean isInsertCommit;
	private final Boolean isQuerySaved;
	private final String leftEnclosure;
	private final String lineTerminator;
	private final String queryName;
	private final String rightEnclosure;
	private final Number rowInterval;
	private final Boolean separateDataFile;
	private final String tableName;

	/**
	 * Builds {@link ExportDetailsImpl} instances.
	 */
	public static class Builder implements ExportDetails.Builder {

		@Override
		public ExportDetails build() {
			// Each call makes a new instance from the values set so far, so building twice gives
			// two separate objects with equal values.
			return new ExportDetailsImpl(this);
		}

		@Override
		public Builder dataName(String dataName) {
			// Setters store the value as given, null included, so passing null clears an option
			// set earlier; each returns this for chaining.
			this.dataName = dataName;
			return this;
		}

		@Override
		public Builder delimiter(String delimiter) {
			this.delimiter = delimiter;
			return this;
		}

		@Override
		public Builder encoding(String encoding) {
			this.encoding = encoding;
			return this;
		}

		@Override
		public Builder format(String format) {
			this.format = format;
			return this;
		}

		@Override
		public Builder header(Boolean header) {
			// The same holds for flags: header(null) after header(true) leaves the option null.
			this.header = header;
			return this;
		}

		@Override
		public Builder isCompressed(Boolean isCompressed) {
			this.isCompressed = isCompressed;
			return this;
		}

		@Override
		public Builder isDeployCloud(Boolean isDeployCloud) {
			this.isDeployCloud = isDeployCloud;
			return this;
		}

		@Override
		public Builder isInsertCommit(Boolean isInsertCommit) {
			this.isInsertCommit = isInsertCommit;
			return this;
		}

		@Override
		public Builder isQuerySaved(Boolean isQuerySaved) {
			this.isQuerySaved = isQuerySaved;
			return this;
		}

		@Override
		public Builder leftEnclosure(String leftEnclosure) {
			this.leftEnclosure = leftEnclosure;
			return this;
		}

		@Override
		public Builder lineTerminator(String lineTerminator) {
			this.lineTerminator = lineTerminator;
			return this;
		}

		@Override
		public Builder queryName(String queryName) {
			this.queryName = queryName;
			return this;
		}

		@Override
		public Builder rightEnclosure(String rightEnclosure) {
			this.rightEnclosure = rightEnclosure;
			return this;
		}

		@Override
		public Builder rowInterval(Number rowInterval) {
			this.rowInterval = rowInterval;
			return this;
		}

		@Override
		public Builder separateDataFile(Boolean separateDataFile) {
			this.separateDataFile = separateDataFile;
			return this;
		}

		@Override
		public Builder tableName(String tableName) {
			this.tableName = tableName;
			return this;
		}

		/**
		 * Unset fields start as null, which is what the built instance reports for an option never
		 * given.
		 */
		private String dataName;
		private String delimiter;
		private String encoding;
		private String format;
		private Boolean header;
		private Boolean isCompressed;
		private Boolean isDeployCloud;
		private Boolean isInsertCommit;
		private Boolean isQuerySaved;
		private String leftEnclosure;
		private String lineTerminator;
		private String queryName;
		private String rightEnclosure;
		private Number rowInterval;
		private Boolean separateDataFile;
		private String tableName;
	}
}
