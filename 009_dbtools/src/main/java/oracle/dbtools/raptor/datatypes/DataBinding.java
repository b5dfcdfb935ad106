/*
 * Immutable description of one bind: its token, data type and mode.
 */
package oracle.dbtools.raptor.datatypes;

import java.util.Objects;

/**
 * A bind of a value of a data type: its bind token (such as <code>:name</code> or
 * <code>:3</code>), the data type and the direction.
 */
public class DataBinding {
	private final DataType dataType;
	private final BindingMode mode;
	private final String token;

	public DataBinding(String token, DataType dataType, BindingMode mode) {
		this.token = token;
		// A null data type fails here with NullPointerException, so getDataType never returns
		// null.
		this.dataType = Objects.requireNonNull(dataType);
		// A missing mode means IN.
		this.mode = mode == null ? BindingMode.IN : mode;
	}

	public DataType getDataType() {
		return dataType;
	}

	public BindingMode getMode() {
		return mode;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return token + " " + mode + " " + dataType;
	}
}
