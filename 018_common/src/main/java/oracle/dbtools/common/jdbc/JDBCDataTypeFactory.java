/*
 * Turns database type names and JDBC column metadata into DataType objects. Every path ends in
 * getDataType(Connection, TypeMetadata). A name first becomes TypeMetadata through
 * getTypeMetadata. A result set column tries the driver's type name before a name derived from its
 * JDBC type code. One shared instance comes from getInstance. The Connection argument is passed
 * along but never read by these lookups.
 */
package oracle.dbtools.common.jdbc;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.EnumMap;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.NamedValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.metadata.ArgMetadata;

/**
 * Makes the data types of values passed to and from the database through JDBC: from type names,
 * type metadata or result set columns, and the bindings and bind contexts they are bound with.
 */
public class JDBCDataTypeFactory {
	private static final JDBCDataTypeFactory INSTANCE = new JDBCDataTypeFactory();

	/**
	 * Protected so subclasses can exist; getInstance still returns only the one default instance.
	 */
	protected JDBCDataTypeFactory() {
	}

	public static JDBCDataTypeFactory getInstance() {
		return INSTANCE;
	}

	public <T extends java.sql.Statement> BindContext<T> getBindContext(Class<T> statementType, T statement) {
		return new BindContext<>(statementType, statement);
	}

	public DataBinding getDataParameter(String bindToken, DataType datatype, BindingMode mode) {
		return new DataBinding(bindToken, datatype, mode);
	}

	/**
	 * The data type named, such as "VARCHAR2" or "NUMBER".
	 */
	public DataType getDataType(Connection conn, String typeName) {
		// Example: "NUMBER" gives metadata with only DATA_TYPE set; "HR.ADDRESS_T" also gets owner
		// HR and type name ADDRESS_T.
		return getDataType(conn, getTypeMetadata(conn, typeName));
	}

	/**
	 * Gives a column of an enabled table or view the types of its values, from the data type its
	 * catalog row reports: the Java type values are bound and read as and, for a type with no plain
	 * Java type (such as an object type of the owner), its database type.
	 */
	public void applyColumnDataType(Connection conn,
			oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata.Column.Builder column,
			String dataType, String dataTypeOwner, String dataTypeCode, Integer precision, Integer scale,
			Integer charLength, String charUsed) {
		Class<?> type = JDBCType.javaType(dataType);
		column.type(type);
		// A database type is looked up only when the Java type is the generic Object or the row
		// names an owner or type code. Any other column keeps only its Java type.
		if (type == Object.class || dataTypeOwner != null || dataTypeCode != null) {
			// Owner HR and type ADDRESS_T give "HR.ADDRESS_T", which getTypeMetadata splits back
			// into owner and type.
			String typeName = dataTypeOwner == null ? dataType : dataTypeOwner + "." + dataType;
			DataType datatype = getDataType(conn, typeName);
			// A missing or unsupported type leaves the column without a database type.
			if (datatype != null && datatype.isSupported()) {
				column.datatype(datatype);
			}
		}
	}

	public DataType getDataType(Connection conn, TypeMetadata metadata) {
		return oracle.dbtools.raptor.datatypes.oracle.sql.DataTypes.dataType(metadata);
	}

	/**
	 * The data type of a result set column, from the type name the driver reports, or from its
	 * JDBC type code when the name is not a known one.
	 */
	public DataType getDataType(Connection conn, ResultSetMetaData metadata, int column) throws SQLException {
		// Example: if the reported name is unsupported and the code is Types.BIGINT, the second
		// lookup uses "NUMBER".
		DataType datatype = getDataType(conn, metadata.getColumnTypeName(column));
		if (!datatype.isSupported()) {
			datatype = getDataType(conn, typeName(metadata.getColumnType(column)));
		}
		return datatype;
	}

	/**
	 * The data type to use for a column in place of the driver's own mapping, or null when the
	 * driver's mapping is used. Structured and JSON values are read through their data type.
	 */
	public DataType getDataTypeOverride(Connection conn, ResultSetMetaData metadata, int column) throws SQLException {
		int type = metadata.getColumnType(column);
		String name = metadata.getColumnTypeName(column);
		// BOOLEAN is matched by code and JSON by name; every other column returns null and is read
		// with the driver's mapping.
		if (type == Types.STRUCT || type == Types.ARRAY || "JSON".equalsIgnoreCase(name) || type == Types.BOOLEAN) {
			return getDataType(conn, metadata, column);
		}
		return null;
	}

	/**
	 * Metadata of the named type; a name of the form OWNER.TYPE names a user defined type.
	 */
	public TypeMetadata getTypeMetadata(Connection conn, Object typeName) {
		Map<TypeMetadata.Attribute, Object> attributes = new EnumMap<>(TypeMetadata.Attribute.class);
		// Surrounding blanks are trimmed; a null name stays null under DATA_TYPE and gets no
		// owner.
		String name = typeName == null ? null : typeName.toString().trim();
		attributes.put(TypeMetadata.Attribute.DATA_TYPE, name);
		// The name is split at the first dot only if that dot is not the first character and the
		// name has no spaces. "A.B.C" gives owner A and type B.C, while ".X" stays unsplit.
		if (name != null && name.indexOf('.') > 0 && !name.contains(" ")) {
			attributes.put(TypeMetadata.Attribute.TYPE_OWNER, name.substring(0, name.indexOf('.')));
			attributes.put(TypeMetadata.Attribute.TYPE_NAME, name.substring(name.indexOf('.') + 1));
		}
		return new TypeMetadata(attributes);
	}

	/**
	 * The name and type of a stored program argument.
	 */
	public NamedValue<TypeMetadata> extractTypeMetadata(ArgMetadata argument) {
		return new NamedValue<>(argument.getArgumentName(), argument.getTypeMetadata());
	}

	public TypeMetadata getTypeMetadata(Map<TypeMetadata.Attribute, Object> attributes) {
		return new TypeMetadata(attributes);
	}

	/**
	 * Maps a JDBC type code to an Oracle type name for the fallback lookup: every numeric code
	 * becomes NUMBER, and TIME shares TIMESTAMP.
	 */
	private static String typeName(int sqlType) {
		switch (sqlType) {
		case Types.CHAR:
			return "CHAR";
		case Types.NCHAR:
			return "NCHAR";
		case Types.NVARCHAR:
			return "NVARCHAR2";
		case Types.CLOB:
			return "CLOB";
		case Types.NCLOB:
			return "NCLOB";
		case Types.LONGVARCHAR:
			return "LONG";
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return "NUMBER";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "TIMESTAMP WITH TIME ZONE";
		case Types.BINARY:
		case Types.VARBINARY:
			return "RAW";
		case Types.LONGVARBINARY:
			return "LONG RAW";
		case Types.BLOB:
			return "BLOB";
		case Types.BOOLEAN:
		case Types.BIT:
			return "BOOLEAN";
		case Types.ROWID:
			return "ROWID";
		// Codes not listed, such as VARCHAR or OTHER, are looked up as VARCHAR2.
		default:
			return "VARCHAR2";
		}
	}
}
