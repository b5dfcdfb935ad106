/*
 * Maps SQL type names as the database reports them to the Java classes their values are handled
 * as. Names are matched without regard to case and with any size or precision in parentheses
 * removed; unknown names fall back to Object.
 */
package oracle.dbtools.common.jdbc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Locale;

/**
 * The Java types database values of each SQL type are handled as.
 */
public final class JDBCType {
	private JDBCType() {
	}

	/**
	 * The Java type of values of the named SQL type: integer types as BigInteger, other numbers
	 * as BigDecimal, dates and timestamps as Timestamp, binary types as byte[], and character
	 * types as String. Other types (or none) give Object.
	 */
	public static Class<?> javaType(String sqlTypeName) {
		if (sqlTypeName == null) {
			return Object.class;
		}
		// Locale.ROOT keeps the upper-casing independent of the default locale, so "int" always
		// becomes "INT".
		String name = sqlTypeName.trim().toUpperCase(Locale.ROOT);
		// Cutting at the first parenthesis drops size and precision: "number(10, 2)" becomes
		// "NUMBER" and gives BigDecimal, and "TIMESTAMP(6) WITH TIME ZONE" becomes "TIMESTAMP". A
		// name that starts with a parenthesis is left whole.
		int paren = name.indexOf('(');
		if (paren > 0) {
			name = name.substring(0, paren).trim();
		}
		switch (name) {
		case "INTEGER":
		case "INT":
		case "SMALLINT":
		case "BIGINT":
		case "PLS_INTEGER":
		case "BINARY_INTEGER":
			return BigInteger.class;
		case "NUMBER":
		case "FLOAT":
		case "DECIMAL":
		case "NUMERIC":
		case "BINARY_FLOAT":
		case "BINARY_DOUBLE":
			return BigDecimal.class;
		case "DATE":
			return Timestamp.class;
		case "VARCHAR2":
		case "VARCHAR":
		case "NVARCHAR2":
		case "CHAR":
		case "NCHAR":
		case "CLOB":
		case "NCLOB":
		case "LONG":
		case "ROWID":
		case "UROWID":
			return String.class;
		case "RAW":
		case "LONG RAW":
		case "BLOB":
			return byte[].class;
		default:
			// TIMESTAMP variants with no size, such as "TIMESTAMP WITH LOCAL TIME ZONE", reach
			// here and match by prefix.
			return name.startsWith("TIMESTAMP") ? Timestamp.class : Object.class;
		}
	}
}
