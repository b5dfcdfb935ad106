/*
 * Writes database object values as text by walking a Struct's attributes recursively into one
 * StringBuilder.
 */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;

/**
 * Text forms of database values.
 */
public final class DataTypesUtil {
	private DataTypesUtil() {
	}

	/**
	 * An object value as its type name followed by its attributes in parentheses, such as
	 * {@code MDSYS.SDO_POINT_TYPE(1, 2, NULL)}, nested objects written the same way and the whole
	 * cut to the maximum length.
	 */
	public static String stringValue(Struct struct, Connection conn, int maxLength) throws SQLException {
		StringBuilder b = new StringBuilder();
		append(b, struct);
		// The cut is applied once, after the full text is built, so it can fall inside a nested
		// value; a negative maxLength makes substring throw.
		return b.length() > maxLength ? b.substring(0, maxLength) : b.toString();
	}

	private static void append(StringBuilder b, Object value) throws SQLException {
		if (value == null) {
			b.append("NULL");
		} else if (value instanceof Struct) {
			Struct struct = (Struct) value;
			b.append(struct.getSQLTypeName()).append('(');
			Object[] attributes = struct.getAttributes();
			for (int i = 0; i < attributes.length; i++) {
				if (i > 0) {
					b.append(", ");
				}
				append(b, attributes[i]);
			}
			b.append(')');
		} else if (value instanceof CharSequence) {
			// Strings are quoted, with each single quote doubled, so it's becomes 'it''s'; other
			// values are written through their own toString.
			b.append('\'').append(value.toString().replace("'", "''")).append('\'');
		} else {
			b.append(value);
		}
	}
}
