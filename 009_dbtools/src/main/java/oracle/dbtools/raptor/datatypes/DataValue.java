/*
 * Pairs a DataType with a value already converted by DataType.getDataValue, and defers rendering
 * and binding to that type's text and datum methods. marshal streams the value into a
 * DataValueMarshalHandler as a start event, then a body or components, then an end event.
 * Structured values are held as DataValue arrays and are written by handing each element back to
 * the handler.
 */
package oracle.dbtools.raptor.datatypes;

import java.io.ByteArrayInputStream;
import java.util.Objects;

import oracle.dbtools.raptor.datatypes.marshal.DataValueMarshalHandler;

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
		// A null value is null in every form, STRING included, so callers never see the empty text
		// that a StringValue keeps for null.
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

	/**
	 * The value as held.
	 */
	public Object getTypedValue() {
		return getTypedValue(ValueType.DEFAULT);
	}

	/**
	 * Writes the value through the handler, unnamed, so the handler's own marshalling applies.
	 */
	public void marshal(DataValueMarshalHandler handler) {
		handler.marshal(this, null);
	}

	/**
	 * Writes the value through the handler under the name: the start, then the components of a
	 * structured value (each written through the handler) or the body of a primitive one, then the
	 * end. Binary values are given as bytes, all others as text.
	 */
	public void marshal(DataValueMarshalHandler handler, String name) {
		boolean isNull = isNull();
		handler.startDataValue(dataType, name, isNull);
		if (!isNull) {
			if (value instanceof DataValue[]) {
				DataValue[] components = (DataValue[]) value;
				String[] names = dataType.getComponentNames();
				for (int i = 0; i < components.length; i++) {
					// Components are named only when the handler treats the type as a RECORD and a
					// name exists at that index, so table elements and components beyond the
					// metadata's list go unnamed.
					String componentName = handler.getStructureType(dataType) == StructureType.RECORD && i < names.length ? names[i] : null;
					handler.marshal(components[i], componentName);
				}
			} else if (value instanceof byte[]) {
				handler.bodyDataValue(dataType, name, new ByteArrayInputStream((byte[]) value));
			} else {
				handler.bodyDataValue(dataType, name, getStringValue().toString());
			}
		}
		// The end event is sent for null values too, so a handler always sees a matching start and
		// end.
		handler.endDataValue(dataType, name, isNull);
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
		// deepEquals compares byte arrays and component arrays by content; hashCode uses the type
		// alone, which keeps equal values on equal hashes.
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
