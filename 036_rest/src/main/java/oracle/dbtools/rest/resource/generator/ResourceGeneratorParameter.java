/*
 * Describes a bind parameter of a generated resource and how it attaches to statements and bound
 * values. Kind and its static helpers turn handler metadata text into enum values and Java types,
 * and Builder assembles instances. add declares the parameter on a statement builder, and bind
 * stores a value under its bind name. The alias keeps request and response names apart from the
 * bind name, as ImplicitParameter's header constants show.
 */
package oracle.dbtools.rest.resource.generator;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.common.aliasing.Aliasable;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * A bind parameter of a generated resource: where its value comes from (its {@link Kind}), whether
 * it is read, written or both, and its type.
 */
public interface ResourceGeneratorParameter extends Aliasable {

	/**
	 * Where a parameter's value is read from and written to.
	 */
	enum Kind {
		/**
		 * The URI: its path, its query string, or the request body.
		 */
		URI,
		/**
		 * An HTTP header.
		 */
		HEADER,
		/**
		 * The response only.
		 */
		RESPONSE;

		/**
		 * The Kind named by text, ignoring case; null or empty text means {@link #URI}.
		 *
		 * @throws IllegalArgumentException when text names no Kind
		 */
		public static Kind value(String text) {
			// Blank text such as "  " also gives URI.
			if (text == null || text.trim().isEmpty()) {
				return URI;
			}
			// Trimmed and upper-cased first, so " header " gives HEADER; a name that is no
			// constant fails in valueOf.
			return valueOf(text.trim().toUpperCase(Locale.ROOT));
		}

		/**
		 * The text {@link #value(String)} reads back; null for a null kind.
		 */
		public static String toString(Kind kind) {
			// A round trip: toString(HEADER) is "HEADER", which value reads back as HEADER.
			return kind == null ? null : kind.name();
		}

		/**
		 * The Java type for a parameter type name of a resource handler, ignoring case, for
		 * example STRING, INT, DOUBLE, BOOLEAN, LONG, TIMESTAMP or RESULTSET; a null or empty name
		 * means String.
		 *
		 * @throws IllegalArgumentException when the name is not one of them
		 */
		public static Class<?> databaseType(String type) {
			if (type == null || type.trim().isEmpty()) {
				return String.class;
			}
			// Trimmed and upper-cased first, so " int " gives Integer.
			switch (type.trim().toUpperCase(Locale.ROOT)) {
			case "STRING":
			// VARCHAR and VARCHAR2 are accepted as synonyms of STRING.
			case "VARCHAR":
			case "VARCHAR2":
				return String.class;
			case "INT":
			case "INTEGER":
				return Integer.class;
			case "LONG":
				return Long.class;
			case "DOUBLE":
				return Double.class;
			// NUMBER maps to BigDecimal and keeps exact decimals, unlike DOUBLE.
			case "NUMBER":
				return BigDecimal.class;
			case "BOOLEAN":
				return Boolean.class;
			case "TIMESTAMP":
				return Timestamp.class;
			case "RESULTSET":
				return ResultSet.class;
			default:
				// The message holds the name as given, untrimmed.
				throw new IllegalArgumentException(type);
			}
		}
	}

	/**
	 * Builds {@link ResourceGeneratorParameter} instances.
	 */
	interface Builder {

		Builder access(ParameterAccess access);

		Builder aliasing(String aliasing);

		ResourceGeneratorParameter build();

		Builder kind(Kind kind);

		/**
		 * The type the value has for the application, when it differs from the bind type, for
		 * example a generated identity bound as a number.
		 */
		Builder logicalType(Class<?> logicalType);

		Builder name(String name);

		Builder type(Class<?> type);

		/**
		 * A database type that has no plain Java type, such as an object type; the bind type becomes
		 * Object.
		 */
		Builder type(DataType datatype);
	}

	ParameterAccess access();

	/**
	 * Declares the parameter on the statement being built, with its type and access.
	 */
	default Statement.Builder add(Statement.Builder builder) {
		// A database type wins over the Java type, so object types are declared with their
		// DataType.
		if (datatype() != null) {
			return builder.parameter(name(), datatype(), access());
		}
		return builder.parameter(name(), type(), access());
	}

	/**
	 * Puts the value of the parameter, under its name, into the values to bind.
	 */
	default void bind(Map<String, Object> parameters, Object value) {
		// Keyed by bind name, not alias; a second bind under the same name replaces the value.
		parameters.put(name(), value);
	}

	/**
	 * The name the parameter has in requests and responses; when none was given, this is the
	 * name.
	 */
	String aliasing();

	/**
	 * The database type of the parameter, or null when its {@link #type()} says all.
	 */
	DataType datatype();

	Kind kind();

	/**
	 * The type the value has for the application; the {@link #type()} unless set otherwise.
	 */
	Class<?> logicalType();

	/**
	 * The bind variable name.
	 */
	String name();

	/**
	 * The Java type values are bound as.
	 */
	Class<?> type();

	/**
	 * Describes the parameter, with the alias it has in the resource.
	 */
	String toString(ResourceGeneratorMetadata resource);
}
