/*
 * Immutable metadata for a resource over a table or view. It holds the object's name, alias and
 * kind, an optional JSON filter, and an ordered set of column descriptions. The self-typed builder
 * gathers columns in a map keyed by name, so each name appears once and keeps the place where it
 * was first given. build() freezes those columns into an unmodifiable set, and modify() seeds a
 * new builder from an instance. Key and non-key columns are worked out on each call by matching
 * column names against the key field names held by the parent class.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.dbtools.common.aliasing.Aliasable;
import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;

/**
 * Metadata of a resource generated for an enabled table or view: the object's name, alias and kind,
 * and its columns.
 */
public class JDBCTabularGeneratorMetadata extends JDBCResourceGeneratorMetadata {

	protected JDBCTabularGeneratorMetadata(Builder<? extends Builder<?>> builder) {
		super(builder);
		this.objectName = builder.objectName;
		this.aliasing = builder.aliasing;
		this.objectType = builder.objectType;
		// The map's values are copied into a new set, so the built metadata never sees later
		// builder changes; column order is the map's insertion order.
		this.columns = Collections.unmodifiableSet(new LinkedHashSet<>(builder.columns.values()));
		this.jsonFilters = builder.jsonFilters;
	}

	/**
	 * A builder of metadata for a table or view.
	 */
	public static <T extends Builder<T>> T builderForTabular() {
		@SuppressWarnings("unchecked")
		T builder = (T) new Builder<T>();
		return builder;
	}

	/**
	 * A builder of a column.
	 */
	public static Column.Builder columnBuilder() {
		return new Column.Builder();
	}

	/**
	 * The alias the object is enabled under, the last segment of its URIs.
	 */
	public String aliasing() {
		return aliasing;
	}

	/**
	 * The columns, in table order.
	 */
	public Set<Column> columns() {
		return columns;
	}

	/**
	 * The column of the name, or null.
	 */
	public Column column(String name) {
		for (Column column : columns) {
			// The match is exact and case-sensitive, in table order; a null name matches nothing.
			if (column.name().equals(name)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * The alias of a column of the object, among the aliases of all its columns, or of a
	 * parameter.
	 */
	@Override
	public String getAlias(Aliasable aliasable) {
		// Only a column that belongs to this object, judged by equals, gets an alias worked out
		// from the whole column set. The aliases are regenerated on every call, so each column's
		// alias is decided in view of all the others. Anything else goes to the parent, including
		// a column with the same name that differs in any other property.
		if (aliasable instanceof Column && columns.contains(aliasable)) {
			Map<String, String> aliasing = AliasingGenerator.ALIASINGGENERATOR
					.generateAliasings(AliasingGenerator.NAME2ALIASING, columns);
			return AliasingGenerator.getAlias(aliasing, aliasable.name());
		}
		return super.getAlias(aliasable);
	}

	/**
	 * The JSON filter (query by example) that selects the rows a statement applies to, or null.
	 */
	public String jsonFilters() {
		return jsonFilters;
	}

	/**
	 * The columns that are key fields, in key order.
	 */
	public Set<Column> keyColumns() {
		Set<Column> keys = new LinkedHashSet<>();
		// Follows the key field order. A key field with no column of that name is left out.
		for (String key : keyFields()) {
			Column column = column(key);
			if (column != null) {
				keys.add(column);
			}
		}
		return keys;
	}

	@Override
	public Builder<?> modify() {
		return new Builder<>(this);
	}

	/**
	 * The columns that are not key fields, in table order.
	 */
	public List<Column> nonKeyColumns() {
		List<Column> nonKeys = new ArrayList<>();
		for (Column column : columns) {
			// A column counts as a key only when its exact name appears among the key fields.
			if (!keyFields().contains(column.name())) {
				nonKeys.add(column);
			}
		}
		return nonKeys;
	}

	/**
	 * The name of the table or view.
	 */
	public String objectName() {
		return objectName;
	}

	public JDBCObjectType objectType() {
		return objectType;
	}

	@Override
	protected StringBuilder toStringDebug(StringBuilder sb) {
		super.toStringDebug(sb);
		sb.append(", objectName=").append(objectName);
		sb.append(", aliasing=").append(aliasing);
		sb.append(", objectType=").append(objectType);
		sb.append(", columns=").append(columns);
		return sb;
	}

	private final String aliasing;
	private final Set<Column> columns;
	private final String jsonFilters;
	private final String objectName;
	private final JDBCObjectType objectType;

	/**
	 * A column of the object.
	 */
	public static final class Column implements Aliasable {

		private Column(Builder builder) {
			// The name is required: building without one throws a NullPointerException with the
			// message "name".
			this.name = Objects.requireNonNull(builder.name, "name");
			this.aliasing = builder.aliasing;
			this.type = builder.type;
			this.datatype = builder.datatype;
			this.generatedIdentity = builder.generatedIdentity;
			this.virtual = builder.virtual;
		}

		/**
		 * The name the column has in JSON, when it differs from its name; the name otherwise.
		 */
		public String aliasing() {
			return aliasing != null ? aliasing : name;
		}

		/**
		 * The database type of the column, or null when its Java {@link #type()} says all.
		 */
		public DataType datatype() {
			return datatype;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Column)) {
				return false;
			}
			Column other = (Column) obj;
			// Compares every property, including datatype. The hash leaves datatype out, which
			// still keeps equal columns hashing alike.
			return name.equals(other.name) && Objects.equals(aliasing, other.aliasing) && type == other.type
					&& Objects.equals(datatype, other.datatype) && generatedIdentity == other.generatedIdentity
					&& virtual == other.virtual;
		}

		/**
		 * Whether the database generates the column's value when a row is inserted, as for an
		 * identity key.
		 */
		public boolean generatedIdentity() {
			return generatedIdentity;
		}

		@Override
		public int hashCode() {
			return Objects.hash(name, aliasing, type, generatedIdentity, virtual);
		}

		public Builder modify() {
			// Copies every property, reading the stored type field rather than type(), so an unset
			// type stays unset in the copy instead of becoming Object.
			Builder builder = new Builder().name(name).aliasing(aliasing).generatedIdentity(generatedIdentity)
					.virtual(virtual);
			builder.type = type;
			builder.datatype = datatype;
			return builder;
		}
		public String name() {
			return name;
		}

		@Override
		public String toString() {
			// Example: a generated column ID of type Long prints as "ID Long generated"; an unset
			// type adds nothing.
			return name + (type == null ? "" : " " + type.getSimpleName()) + (generatedIdentity ? " generated" : "")
					+ (virtual ? " virtual" : "");
		}

		/**
		 * The Java type values of the column are bound and read as.
		 */
		public Class<?> type() {
			return type != null ? type : Object.class;
		}

		/**
		 * Whether a value can be written to the column: not when it is virtual or generated.
		 */
		public boolean updatable() {
			// Example: an identity key column is not updatable, even though its value is stored.
			return !virtual && !generatedIdentity;
		}

		/**
		 * Whether the column is virtual, its value derived rather than stored.
		 */
		public boolean virtual() {
			return virtual;
		}

		private final String aliasing;
		private final DataType datatype;
		private final boolean generatedIdentity;
		private final String name;
		private final Class<?> type;
		private final boolean virtual;

		/**
		 * Builds {@link Column} instances.
		 */
		public static final class Builder {

			Builder() {
			}

			public Builder aliasing(String aliasing) {
				this.aliasing = aliasing;
				return this;
			}

			public Column build() {
				return new Column(this);
			}

			/**
			 * The database type of the column, for types with no plain Java type.
			 */
			public Builder datatype(DataType datatype) {
				this.datatype = datatype;
				return this;
			}

			public Builder generatedIdentity(boolean generatedIdentity) {
				this.generatedIdentity = generatedIdentity;
				return this;
			}

			public Builder name(String name) {
				this.name = name;
				return this;
			}

			public Builder type(Class<?> type) {
				this.type = type;
				return this;
			}

			public Builder virtual(boolean virtual) {
				this.virtual = virtual;
				return this;
			}

			private String aliasing;
			private DataType datatype;
			private boolean generatedIdentity;
			private String name;
			private Class<?> type;
			private boolean virtual;
		}
	}

	/**
	 * Builds {@link JDBCTabularGeneratorMetadata}.
	 */
	public static class Builder<T extends Builder<T>> extends JDBCResourceGeneratorMetadata.Builder<T> {

		protected Builder() {
			super();
		}

		protected Builder(ResourceGeneratorMetadata existing) {
			super(existing);
			// The tabular fields are copied only from tabular metadata; other metadata leaves them
			// unset. Columns go through column(), so they keep their order.
			if (existing instanceof JDBCTabularGeneratorMetadata) {
				JDBCTabularGeneratorMetadata tabular = (JDBCTabularGeneratorMetadata) existing;
				this.objectName = tabular.objectName();
				this.aliasing = tabular.aliasing();
				this.objectType = tabular.objectType();
				this.jsonFilters = tabular.jsonFilters();
				for (Column column : tabular.columns()) {
					column(column);
				}
			}
		}

		@SuppressWarnings("unchecked")
		public T aliasing(String aliasing) {
			this.aliasing = aliasing;
			return (T) this;
		}

		@Override
		public JDBCTabularGeneratorMetadata build() {
			return new JDBCTabularGeneratorMetadata(this);
		}

		/**
		 * Adds a column, after those already given; a column of the same name is replaced.
		 */
		@SuppressWarnings("unchecked")
		public T column(Column column) {
			// LinkedHashMap.put on an existing name replaces the value but keeps its first
			// position. Adding A, B and then a new A leaves the order A, B, holding the new A.
			columns.put(column.name(), column);
			return (T) this;
		}

		/**
		 * The JSON filter (query by example) that selects the rows a statement applies to.
		 */
		@SuppressWarnings("unchecked")
		public T jsonFilters(String jsonFilters) {
			this.jsonFilters = jsonFilters;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T objectName(String objectName) {
			this.objectName = objectName;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T objectType(JDBCObjectType objectType) {
			this.objectType = objectType;
			return (T) this;
		}

		/**
		 * Replaces the column of the same name, keeping its place.
		 */
		@SuppressWarnings("unchecked")
		public T replaceColumn(Column column) {
			// Behaves exactly like column(): an unknown name is appended at the end rather than
			// rejected.
			columns.put(column.name(), column);
			return (T) this;
		}

		private String aliasing;
		/**
		 * Keyed by column name, which keeps names unique and remembers insertion order for
		 * columns().
		 */
		private final Map<String, Column> columns = new LinkedHashMap<>();
		private String jsonFilters;
		private String objectName;
		private JDBCObjectType objectType;
	}
}
