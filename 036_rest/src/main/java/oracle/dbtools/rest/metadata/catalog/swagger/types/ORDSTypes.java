/*
 * Maps the parameter types of resource handlers to OpenAPI schemas written into a caller's JSON
 * writer. handleComplexOutType upper cases and normalizes a type name. When the parameter is a
 * cursor it writes an array of row objects with one property per cursor column, describing each
 * column by calling itself; otherwise it writes the schema type that schemaType picks for the
 * name. The other methods answer questions callers ask before writing: whether a parameter is a
 * cursor, is simple or has no describable type, and what pattern the text of a simple value must
 * match.
 */
package oracle.dbtools.rest.metadata.catalog.swagger.types;

import jakarta.inject.Inject;

import java.util.Locale;
import java.util.Set;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Parameter;

/**
 * The parameter types of resource handlers as OpenAPI schemas. The simple types, STRING, INT,
 * LONG, DOUBLE, BOOLEAN and TIMESTAMP, have a schema type of their own; RESULTSET is an array of
 * objects; other database types become definitions named after them.
 */
@Provides
public class ORDSTypes {

	@Inject
	public ORDSTypes() {
	}

	/**
	 * The schema of a complex type, or of a result set's rows.
	 */
	public void handleComplexOutType(JSONWriter json, String type, Parameter parameter) {
		// The type argument, not the parameter's own type, picks the schema when the parameter is
		// not a cursor; TIMESTAMP(6) WITH TIME ZONE normalizes to TIMESTAMP_WITH_TIME_ZONE and so
		// becomes a date-time string.
		String normalized = normalizeComplexType(type == null ? "" : type.toUpperCase(Locale.ROOT));
		json.startObject();
		if (parameter != null && isCursorType(parameter)) {
			json.property("type", "array");
			json.propertyName("items");
			json.startObject();
			json.property("type", "object");
			json.propertyName("properties");
			json.startObject();
			// A cursor column that is itself a cursor recurses, giving arrays nested within the
			// row objects.
			for (Parameter column : parameter.cursorColumns) {
				json.propertyName(column.name);
				handleComplexOutType(json, column.paramType, column);
			}
			json.endObject();
			json.endObject();
		} else {
			schemaType(json, normalized);
		}
		json.endObject();
	}

	/**
	 * Whether the parameter's values are a result set.
	 */
	public boolean isCursorType(Parameter parameter) {
		return parameter != null && isCursorType(parameter.paramType);
	}

	/**
	 * Whether the parameter has no type that can be described.
	 */
	public boolean isExcludedComplexType(Parameter parameter) {
		return parameter == null || isExcludedComplexType(parameter.paramType);
	}

	/**
	 * Whether there is no type that can be described.
	 */
	public boolean isExcludedComplexType(String type) {
		// UNKNOWN is matched in any letter case.
		return type == null || type.isBlank() || "UNKNOWN".equalsIgnoreCase(type);
	}

	public boolean isSimpleType(Parameter parameter) {
		return parameter != null && parameter.paramType != null
				&& SIMPLE.contains(parameter.paramType.toUpperCase(Locale.ROOT));
	}

	/**
	 * The name of the definition of a database type: its name without size or precision, with
	 * every other character than a letter, digit or underscore replaced by an underscore; for
	 * example {@code TIMESTAMP(6) WITH TIME ZONE} gives {@code TIMESTAMP_WITH_TIME_ZONE}.
	 */
	public String normalizeComplexType(String type) {
		if (type == null) {
			return null;
		}
		// Every parenthesised part is removed first, then each run of other characters collapses
		// into one underscore: VARCHAR2(4000) gives VARCHAR2 and REF CURSOR gives REF_CURSOR, and
		// letters keep their case.
		String name = type.replaceAll("\\([^)]*\\)", "").trim();
		return name.replaceAll("[^A-Za-z0-9_]+", "_");
	}

	/**
	 * The regular expression the text of values of a simple type matches, or null when any text
	 * does.
	 */
	public String getSimpleTypePattern(String type) {
		if (type == null) {
			return null;
		}
		switch (type.toUpperCase(Locale.ROOT)) {
		case "INT":
		case "LONG":
			return "^[-+]?[0-9]+$";
		case "DOUBLE":
			// Accepts forms such as 12, +1.5, 1., .5 and 1e3.
			return "^[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][-+]?[0-9]+)?$";
		case "BOOLEAN":
			return "^(true|false)$";
		default:
			return null;
		}
	}

	private static boolean isCursorType(String type) {
		// The set holds upper-case names, so the type is upper cased before the lookup.
		return type != null && CURSOR.contains(type.toUpperCase(Locale.ROOT));
	}

	private static void schemaType(JSONWriter json, String type) {
		switch (type) {
		case "NUMBER":
		case "FLOAT":
		case "BINARY_FLOAT":
		case "BINARY_DOUBLE":
		case "DOUBLE":
			json.property("type", "number");
			break;
		case "INT":
		case "INTEGER":
		case "LONG":
		case "PLS_INTEGER":
		case "BINARY_INTEGER":
			json.property("type", "integer");
			break;
		case "BOOLEAN":
			json.property("type", "boolean");
			break;
		case "DATE":
		case "TIMESTAMP":
		case "TIMESTAMP_WITH_TIME_ZONE":
		case "TIMESTAMP_WITH_LOCAL_TIME_ZONE":
			json.property("type", "string");
			json.property("format", "date-time");
			break;
		case "BLOB":
		case "RAW":
		case "LONG_RAW":
			json.property("type", "string");
			json.property("format", "binary");
			break;
		// Unlisted names, character types among them, are written as plain strings.
		default:
			json.property("type", "string");
			break;
		}
	}

	private static final Set<String> CURSOR = Set.of("RESULTSET", "SYS_REFCURSOR", "REF_CURSOR", "REF CURSOR");
	private static final Set<String> SIMPLE = Set.of("STRING", "INT", "LONG", "DOUBLE", "BOOLEAN", "TIMESTAMP");
}
