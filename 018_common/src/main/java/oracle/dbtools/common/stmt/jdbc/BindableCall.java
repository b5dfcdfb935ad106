/*
 * Runs a prepared call in three steps. The inherited bindAll binds values, execute registers
 * outbound parameters before running, and afterwards it reads them back along with any generated
 * keys into one map from names to values. That map and the update count are wrapped in
 * BindableCallResults together with this call. Registering and reading both use the positions
 * computed from the statement text, which match the placeholders the statement was prepared with,
 * so values must be bound before execute.
 */
package oracle.dbtools.common.stmt.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.jdbc.ClobReader;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.UnknownParameterType;
import oracle.dbtools.common.util.PrimitiveTypes;

/**
 * A call prepared on a connection, bound by parameter name and run for its outbound parameters and
 * update count. A statement with generated columns is prepared to return them, and their values
 * are among the results under the column names in lower case.
 */
public class BindableCall extends BindableBase implements AutoCloseable {

	public BindableCall(PreparedStatement preparedStatement, Statement stmt) {
		super(preparedStatement, stmt);
	}

	/**
	 * Binds the inbound parameters to the values of the same names.
	 */
	public BindableCall bind(Map<String, ?> parameters) throws SQLException {
		bindAll(parameters);
		return this;
	}

	/**
	 * Registers the outbound parameters, runs the call and reads them back. Large objects are read
	 * as streams, which stay readable until the call is closed.
	 */
	public BindableCallResults execute() throws SQLException {
		PreparedStatement ps = preparedStatement();
		Map<String, List<Integer>> positions = stmt.positions();
		// Out parameters are registered and read only when the prepared statement is a
		// CallableStatement; otherwise the results hold only generated keys.
		CallableStatement cs = ps instanceof CallableStatement ? (CallableStatement) ps : null;
		if (cs != null) {
			for (Map.Entry<String, List<Integer>> entry : positions.entrySet()) {
				Statement.Parameter param = stmt.parameter(entry.getKey());
				if (param.outbound()) {
					// A data type gives the SQL type through sqlType; a Java type goes through
					// outSqlType, with its own rules for untyped and BigDecimal parameters.
					int sqlType = param.datatype() != null ? sqlType(param.datatype()) : outSqlType(param.type());
					for (int index : entry.getValue()) {
						// A parameter that occurs at several positions is registered at each of
						// them.
						cs.registerOutParameter(index, sqlType);
					}
				}
			}
		}
		ps.execute();
		Map<String, Object> values = new LinkedHashMap<>();
		if (cs != null) {
			for (Map.Entry<String, List<Integer>> entry : positions.entrySet()) {
				Statement.Parameter param = stmt.parameter(entry.getKey());
				if (param.outbound()) {
					// Only the first position is read, so for a parameter at positions [1,3] the
					// value at position 1 is returned.
					values.put(param.name(), read(cs, entry.getValue().get(0), param));
				}
			}
		}
		// Generated keys are fetched only when the statement names generated columns.
		if (stmt.generatedColumns().iterator().hasNext()) {
			try (ResultSet keys = ps.getGeneratedKeys()) {
				if (keys != null && keys.next()) {
					int i = 1;
					for (String column : stmt.generatedColumns()) {
						// Names are matched to key columns by order: the i-th generated column
						// name takes column i of the first row, and the name is lower-cased.
						values.put(column.toLowerCase(), keys.getObject(i++));
					}
				}
			}
		}
		int count = ps.getUpdateCount();
		// getUpdateCount gives -1 when there is no count, and that is stored as 0.
		return new BindableCallResults(this, values, new int[] { Math.max(count, 0) });
	}

	@Override
	public String toString() {
		return "BindableCall [" + stmt + "]";
	}

	private Object read(CallableStatement cs, int index, Statement.Parameter param) throws SQLException {
		if (param.datatype() != null) {
			// With a data type, the raw object is turned into the data type's value; a SQL null
			// stays null without calling it.
			Object value = cs.getObject(index);
			return value == null ? null : param.datatype().getDataValue(value);
		}
		Class<?> type = param.type();
		Object value;
		// CLOB and BLOB values come back as a reader and a binary stream over the large object,
		// not as loaded copies.
		if (type == Reader.class) {
			Clob clob = cs.getClob(index);
			value = clob == null ? null : new ClobReader(clob);
		} else if (type == InputStream.class) {
			Blob blob = cs.getBlob(index);
			value = blob == null ? null : blob.getBinaryStream();
		} else if (type == String.class || type == UnknownParameterType.class) {
			// Untyped parameters, which are registered as VARCHAR, are read as strings.
			value = cs.getString(index);
		} else if (Timestamp.class.isAssignableFrom(type)) {
			value = cs.getTimestamp(index);
		} else if (RowId.class.isAssignableFrom(type)) {
			value = cs.getRowId(index);
		} else if (type == byte[].class) {
			value = cs.getBytes(index);
		} else {
			value = cs.getObject(index);
			// Mismatched values are converted only for numeric and Boolean types: if getObject
			// gives a BigDecimal for an Integer parameter, PrimitiveTypes.valueOf converts it,
			// while other mismatches are returned as read.
			if (value != null && !type.isInstance(value) && (PrimitiveTypes.isNumeric(type) || type == Boolean.class)) {
				value = PrimitiveTypes.valueOf(value, type);
			}
		}
		return value;
	}

	/**
	 * Outbound parameters declared without a type are read as text, and numbers as NUMERIC.
	 */
	private static int outSqlType(Class<?> type) {
		if (type == UnknownParameterType.class) {
			return Types.VARCHAR;
		}
		if (type == BigDecimal.class) {
			return Types.NUMERIC;
		}
		// Every other type is mapped by the inherited sqlType.
		return sqlType(type);
	}
}
