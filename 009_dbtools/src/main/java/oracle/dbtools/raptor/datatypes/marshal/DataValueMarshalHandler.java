/*
 * Callback interface that DataValue.marshal drives: one startDataValue and endDataValue pair per
 * value, a body call in between for each non-null primitive, and a nested marshal call for each
 * component of a structured value.
 */
package oracle.dbtools.raptor.datatypes.marshal;

import java.io.InputStream;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.StringType;
import oracle.dbtools.raptor.datatypes.StructureType;

/**
 * Receives a data value as it is written out: the start of each value, its body (text, characters
 * or bytes) for primitive values or its components for structured ones, and its end.
 */
public interface DataValueMarshalHandler {

	/**
	 * Writes a value, named when it is a component of a record.
	 */
	void marshal(DataValue value, String name);

	/**
	 * DataValue calls only the named form, passing null for an unnamed value.
	 */
	void marshal(DataValue value);

	/**
	 * The text conventions values are given to this handler in.
	 */
	StringType getStringType();

	/**
	 * Decides per type whether components are named: DataValue passes component names only when
	 * this returns RECORD.
	 */
	StructureType getStructureType(DataType datatype);

	void startDataValue(DataType datatype, String name, boolean isNull, Map<String, Object> propertyMap);

	void startDataValue(DataType datatype, String name, boolean isNull);

	void bodyDataValue(DataType datatype, String name, String text);

	void bodyDataValue(DataType datatype, String name, Readable text);

	void bodyDataValue(DataType datatype, String name, InputStream bytes);

	/**
	 * @deprecated use {@link #bodyDataValue(DataType, String, Readable)}
	 */
	@Deprecated
	void bodyDataValue(DataType datatype, String name, char[] ch, int start, int length);

	void endDataValue(DataType datatype, String name, boolean isNull);
}
