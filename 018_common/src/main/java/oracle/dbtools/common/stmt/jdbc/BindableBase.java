/*
 * Binds Java values to positional parameters of one JDBC PreparedStatement for a Statement, along
 * two paths. The plain path casts and normalises each value, then calls the matching setter by
 * value kind. The datatype path builds a binding strategy from the parameter's DataType and binds
 * a DataValue under a ":index" token. Both paths bind only inbound parameters and record each
 * bound value by index. The instance owns the statement, its array helper and a lazily created
 * bind context, and close releases all three.
 */
package oracle.dbtools.common.stmt.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.jdbc.JDBCArrays;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBinder;
import oracle.dbtools.common.stmt.UnknownParameterType;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.core.jdbc.AutoBindValue;
import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeException;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.jdbc.OracleBfile;
import oracle.jdbc.OracleTypes;

public abstract class BindableBase extends StatementBinder {

	public BindableBase(PreparedStatement preparedStatement, Statement stmt) {
		super(stmt);
		// A null statement gives a null array helper rather than an exception, which close then
		// skips.
		this.arrays = arrays(preparedStatement);
		this.preparedStatement = preparedStatement;
	}

	public void close() throws SQLException {
		// Closes the array helper, then the bind context, then the statement; a failure in an
		// earlier close stops the later ones.
		if (arrays != null) {
			arrays.close();
		}
		if ( bindContext != null ) {
			bindContext.close();
		}
		preparedStatement().close();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void bind(int index, Statement.Parameter param, Object value) throws SQLException {
		try {
			if (param.inbound()) {
				// Enum-typed parameters given a String or null keep that value as is; everything
				// else is cast to the parameter type first.
				if (Enum.class.isAssignableFrom(param.type()) && (value instanceof String || value == null)) {          // enum-typed parameters given as a string or null are not cast
					
				} else {
					value = param.cast(value);
				}
				if (value != null) {
					// Normalisation after the cast: BigInteger becomes BigDecimal, a Number for a
					// Boolean parameter becomes true when nonzero, and a Boolean for a plain IN
					// parameter of another type becomes an Integer.
					if (BigInteger.class == param.type()) {
						value = new BigDecimal((BigInteger) value);
					} else if (Boolean.class == param.type() || boolean.class == param.type()) {
						if (value instanceof Number) {
							value = !PrimitiveTypes.isZero((Number)value);
						}
					} else if (value instanceof Boolean && param.access() == ParameterAccess.IN) {		
						value = PrimitiveTypes.valueOf((Boolean) value, Integer.class);
					}
				}
				if (value == null) {
					setNull(index, param);
				} else if (value instanceof InputStream) {
					setStream(index, (InputStream)value);
				} else if (value instanceof Reader) {
					setReader(index, (Reader)value);
				} else if (value.getClass().isArray() && byte.class != value.getClass().getComponentType()) {
					setArray(index, value);
				} else if (value instanceof AutoBindValue) {
					setAutoBindValue(index, (AutoBindValue) value);
				} else if (value instanceof Timestamp) {
					preparedStatement().setTimestamp(index, (Timestamp) value);
				} else {
					preparedStatement().setObject(index, value);
				}
				// Insertion order is kept, so rebinding an index replaces its value but keeps its
				// first position.
				boundValues.put(index, value);
			}
		} catch ( SQLException e ) {
			LOG.info("Error occurred while binding parameter at index: " + index + " for statment: " + stmt + "with value: " + value);
			LOG.info(e);
			throw e;
		}
	}

	@Override
	protected void bind( BindContext bindContext, int index, Statement.Parameter param, Object value ) throws SQLException {
		
		BindingMode bindMode = param.access().asBindingMode();		
		// Parameters whose effective mode is not IN are skipped entirely and never recorded.
		if (bindMode.getEffectiveMode() == BindingMode.IN) { // Only in-bound parameters are bound here.
			try {
				DataType datatype = param.datatype();
				if (!datatype.isSupported()) {
					throw new DataTypeException("Unsupported data type " + datatype.getDataTypeString());
				}
				if ( value == null && datatype != null ) {
					// A null value is replaced by the datatype's own value for null, so the cast
					// to DataValue below receives that value.
					value = datatype.getDataValue(null);
				}
				// For index 3 the token is ":3", used both to build the binding and to bind by
				// position.
				String bindToken = ":" + index;
				DataBinding dataBinding = JDBCDataTypeFactory.getInstance().getDataParameter(bindToken, datatype, bindMode);

				bindContext.setStatement( preparedStatement() );
				BindingStrategy callBinding = datatype.getBind(bindContext, dataBinding );
				callBinding.setByPositionBindToken(bindToken);				
				callBinding.bind( preparedStatement(), (DataValue) value);
				boundValues.put(index, value);
			} catch ( SQLException e ) {
				LOG.info("Error occurred while binding parameter at index: " + index + " for statment: " + stmt + "with value: " + value);
				LOG.info(e);
				throw e;
			}
		}
	}
	
	@Override
	protected BindContext<? extends PreparedStatement> bindContext() {
		if ( bindContext == null ) {
			// Created on first use and reused after that; close releases it only if it was ever
			// made.
			bindContext = JDBCDataTypeFactory.getInstance().getBindContext(PreparedStatement.class, preparedStatement);
		}
		return bindContext;
	}
		
	protected PreparedStatement preparedStatement() {
		return preparedStatement;
	}
	
	@Override
	protected Class<? extends PreparedStatement> preparedStatementClass() {
		return preparedStatement.getClass();
	}
	
	/**
	 * UnknownParameterType takes the value's class, or String when there is no value, so binding a
	 * null of unknown type uses VARCHAR.
	 */
	protected int sqlType(Class<?> type, Object value) {
		if (type == UnknownParameterType.class) {
			if (value == null) {
				// an unknown type without a value is treated as a string
				type = String.class;
			} else {
				type = value.getClass();
			}
		}
		return sqlType(type);
	}
	
	protected int sqlType( DataType datatype) {
		return datatype.getSqlDataType(ValueType.DATUM);
	}

	
	/**
	 * Checks run in order, and the first match wins: String, numeric, Boolean, streams, BFILE,
	 * then the subtype checks for Timestamp, RowId, ResultSet and byte arrays. Any other type
	 * throws IllegalArgumentException, which also happens when binding a null for such a type
	 * through setNull.
	 */
	public static int sqlType(Class<?> type) throws IllegalArgumentException {
		if (type == String.class) {
			return Types.VARCHAR;
		} else if (PrimitiveTypes.isNumeric(type)) {
			return Types.NUMERIC;
		} else if (type == Boolean.class) {
			return Types.BOOLEAN;
		} else if (type == InputStream.class) {
			return Types.BLOB;
		} else if (type == Reader.class) {
			return Types.CLOB;
		} else if (type == OracleBfile.class) {
			return OracleTypes.BFILE;
		} else if (Timestamp.class.isAssignableFrom(type)) {
			return Types.TIMESTAMP;
		} else if (RowId.class.isAssignableFrom(type)) {
			return Types.ROWID;
		} else if (ResultSet.class.isAssignableFrom(type)) {
			return OracleTypes.CURSOR;
		} else if (byte[].class.isAssignableFrom(type)) {
			return Types.BINARY;
		} else {
			throw new IllegalArgumentException(type.getName() + " is not supported");
		}
	}

	private void setArray(int index, Object value) throws SQLException {
		if (value != null) {
			Class type = value.getClass().getComponentType();
			if (type == String.class) {
				this.arrays.setStringArray(index, (String[]) value);
			} else {
				// Arrays with any other component type, such as int[], are rejected here.
				throw new IllegalArgumentException(type.getName() + "[] is not supported");
			}
		}
	}


	private void setNull(int index, Statement.Parameter param) throws SQLException {
		preparedStatement().setNull(index, sqlType(param.type(), null));
	}

	private void setReader(int index, Reader in) throws SQLException {
		preparedStatement().setCharacterStream(index, in);
	}

	private void setStream(int index, InputStream in) throws SQLException {
		// Every InputStream is bound as a BLOB, and every Reader as a character stream.
		preparedStatement().setBlob(index, in);
	}

	
	private void setAutoBindValue(int index, AutoBindValue value) throws SQLException {
		value.set(preparedStatement(), index);
	}

	private static JDBCArrays arrays(PreparedStatement stmt) {
		if (stmt == null) {
			return null;
		}
		try {
			return JDBCArrays.arrays(stmt);
		} catch (SQLException e) {
			// A failure to create the array helper surfaces from the constructor as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
	
	protected final Map<Integer, Object> boundValues = new LinkedHashMap<>();
	
	private final JDBCArrays arrays;
	private final PreparedStatement preparedStatement;
	private static final Log LOG = Log.get(BindableBase.class);

	private BindContext bindContext = null;
}
