package oracle.dbtools.raptor.datatypes;

import java.util.Objects;

import oracle.dbtools.raptor.datatypes.util.StringValue;

/**
 * A value of a data type.
 */
public class DataValue {
	private final DataType dataType;
	private final Object value;

	protected DataValue(DataType dataType, Object value) {
		this.dataType = Objects.requireNonNull(dataType);
		this.value = value;
	}

	public DataType getDataType() {
		return dataType;
	}

	/**
	 * The value as text.
	 */
	public StringValue getStringValue() {
		return dataType.text(value);
	}

	/**
	 * The value in the requested form: as bound (DATUM), as text (STRING), or as held.
	 */
	public Object getTypedValue(ValueType valueType) {
		if (value == null) {
			return null;
		}
		switch (valueType) {
		case DATUM:
			return dataType.datum(value);
		case STRING:
			return getStringValue().toString();
		default:
			return value;
		}
	}

	public boolean isNull() {
		return value == null;
	}

	public boolean isSupported() {
		return dataType.isSupported();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DataValue)) {
			return false;
		}
		DataValue other = (DataValue) obj;
		return dataType.equals(other.dataType) && Objects.deepEquals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(dataType);
	}

	@Override
	public String toString() {
		return value == null ? "" : getStringValue().toString();
	}
}
