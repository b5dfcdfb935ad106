/*
 * Picks the DataType subclass for a type's base name: numeric, boolean and cursor names get their
 * own classes, and every other name gets the plain DataType.
 */
package oracle.dbtools.raptor.datatypes.oracle.sql;

import java.util.Locale;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * Chooses the data type class for type metadata.
 */
public final class DataTypes {
	private DataTypes() {
	}

	public static DataType dataType(TypeMetadata metadata) {
		String name = metadata.get_data_type();
		// A missing name maps to an empty key, which falls to the default case and gives an
		// unsupported plain DataType.
		String key = name == null ? "" : name.toUpperCase(Locale.ROOT);
		switch (key) {
		case "NUMBER":
		case "FLOAT":
		case "INTEGER":
		case "INT":
		case "SMALLINT":
		case "DECIMAL":
		case "NUMERIC":
		case "BINARY_FLOAT":
		case "BINARY_DOUBLE":
		case "PLS_INTEGER":
		case "BINARY_INTEGER":
		case "NATURAL":
		case "POSITIVE":
		case "SIMPLE_INTEGER":
			return new NumericDatum(metadata);
		case "BOOLEAN":
		case "PL/SQL BOOLEAN":
			return new BOOLEAN(metadata);
		case "REF CURSOR":
		case "SYS_REFCURSOR":
			return new CURSOR(metadata);
		default:
			return new DataType(metadata);
		}
	}
}
