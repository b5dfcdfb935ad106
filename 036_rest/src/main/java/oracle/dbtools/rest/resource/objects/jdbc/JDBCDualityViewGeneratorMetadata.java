/*
 * Adds to tabular metadata a compatibility helper, which maps the fixed duality view columns to
 * database column names and names the document key field. A builder always starts from existing
 * metadata, usually plain tabular metadata. The helper defaults to a shared instance, so it is
 * never null, and dataColumn() uses it to pick the document column out of the tabular columns.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import java.sql.Connection;

import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Metadata of a resource generated for a JSON-relational duality view: a view of one JSON column,
 * with hidden resource id and entity tag columns, whose keys are fields of its JSON documents.
 */
public class JDBCDualityViewGeneratorMetadata extends JDBCTabularGeneratorMetadata {

	/**
	 * The columns every duality view has.
	 */
	public enum RelationalColumn {
		/**
		 * The hidden resource id of a document.
		 */
		RESID,
		/**
		 * The hidden entity tag of a document.
		 */
		ETAG,
		/**
		 * The JSON document.
		 */
		DATA
	}

	/**
	 * The names the duality view columns have in the database, and the name of the key field of its
	 * documents.
	 */
	public static class CompatibilityHelper {

		protected CompatibilityHelper() {
		}

		/**
		 * The helper for the database of the connection.
		 */
		public static CompatibilityHelper getCompatibilityHelper(Connection conn) {
			// Every connection gets the shared default helper, whose column names are the enum
			// constant names.
			return DEFAULT;
		}

		/**
		 * The name of the column in the database.
		 */
		public String getColumnName(RelationalColumn column) {
			return column.name();
		}

		/**
		 * Whether the name, ignoring case, is the database name of the column.
		 */
		public boolean matchesColumnName(RelationalColumn column, String name) {
			// A null name never matches. Example: "data" matches DATA, because the default name is
			// "DATA" and case is ignored.
			return name != null && getColumnName(column).equalsIgnoreCase(name);
		}

		/**
		 * The name of the key field of the documents.
		 */
		public String pkFieldName() {
			return "_id";
		}

		private static final CompatibilityHelper DEFAULT = new CompatibilityHelper();
	}

	protected JDBCDualityViewGeneratorMetadata(Builder<? extends Builder<?>> builder) {
		super(builder);
		this.compatibilityHelper = builder.compatibilityHelper;
	}

	/**
	 * A builder of duality view metadata, starting with the values of the tabular metadata.
	 */
	public static <T extends Builder<T>> T builderForDualityView(JDBCTabularGeneratorMetadata tabular) {
		@SuppressWarnings("unchecked")
		T builder = (T) new Builder<T>(tabular);
		return builder;
	}

	/**
	 * The JSON document column.
	 */
	public Column dataColumn() {
		// Scans the columns in table order and returns the first match, or null when no column
		// carries the document column name.
		for (Column column : columns()) {
			if (compatibilityHelper.matchesColumnName(RelationalColumn.DATA, column.name())) {
				return column;
			}
		}
		return null;
	}

	public CompatibilityHelper getCompatibilityHelper() {
		return compatibilityHelper;
	}

	@Override
	public Builder<?> modify() {
		return new Builder<>(this);
	}

	private final CompatibilityHelper compatibilityHelper;

	/**
	 * Builds {@link JDBCDualityViewGeneratorMetadata}.
	 */
	public static class Builder<T extends Builder<T>> extends JDBCTabularGeneratorMetadata.Builder<T> {

		protected Builder(ResourceGeneratorMetadata existing) {
			super(existing);
			if (existing instanceof JDBCDualityViewGeneratorMetadata) {
				// The helper is copied only from another duality view; when the builder starts
				// from plain tabular metadata, the field keeps its default.
				this.compatibilityHelper = ((JDBCDualityViewGeneratorMetadata) existing).getCompatibilityHelper();
			}
		}

		@Override
		public JDBCDualityViewGeneratorMetadata build() {
			return new JDBCDualityViewGeneratorMetadata(this);
		}

		@SuppressWarnings("unchecked")
		public T setCompatibilityHelper(CompatibilityHelper compatibilityHelper) {
			// Null restores the default, which keeps the field non-null for dataColumn().
			this.compatibilityHelper = compatibilityHelper == null ? CompatibilityHelper.DEFAULT : compatibilityHelper;
			return (T) this;
		}

		private CompatibilityHelper compatibilityHelper = CompatibilityHelper.DEFAULT;
	}
}
