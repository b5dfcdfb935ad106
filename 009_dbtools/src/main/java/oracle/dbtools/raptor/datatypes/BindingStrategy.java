/*
 * Binds the value of one DataBinding into a prepared statement by position. The position is parsed
 * once from the bind token in the constructor.
 */
package oracle.dbtools.raptor.datatypes;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Binds values of one data type at one bind of a statement. By default the bind is by position,
 * the position being taken from a token of the form <code>:n</code>.
 */
public class BindingStrategy {
	private final BindContext<?> context;
	private final DataBinding binding;
	private int position;

	public BindingStrategy(BindContext<?> context, DataBinding binding) {
		this.context = context;
		this.binding = binding;
		setByPositionBindToken(binding.getToken());
	}

	/**
	 * Binds the value (null binds SQL NULL of the data type).
	 */
	public void bind(PreparedStatement stmt, DataValue value) throws SQLException {
		// Zero means no position was found, as for a :name token, so bind fails here instead of
		// setting parameter 0.
		if (position <= 0) {
			throw new SQLException("No bind position for: " + binding.getToken());
		}
		DataType datatype = binding.getDataType();
		// A missing value and a null DataValue both lead to setNull with the data type's SQL type.
		Object datum = value == null || value.isNull() ? null : value.getTypedValue(ValueType.DATUM);
		if (datum == null) {
			stmt.setNull(position, datatype.getSqlDataType(ValueType.DATUM));
		} else {
			stmt.setObject(position, datum, datatype.getSqlDataType(ValueType.DATUM));
		}
	}

	public BindContext<?> getContext() {
		return context;
	}

	public DataBinding getDataBinding() {
		return binding;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Takes the position from a token such as <code>:3</code>; other tokens leave it unset.
	 */
	public void setByPositionBindToken(String token) {
		// Tokens that do not start with a colon keep the former position. :3 gives 3, while :abc
		// and a bare : reset it to 0.
		if (token != null && token.startsWith(":")) {
			try {
				this.position = Integer.parseInt(token.substring(1));
			} catch (NumberFormatException e) {
				this.position = 0;
			}
		}
	}
}
