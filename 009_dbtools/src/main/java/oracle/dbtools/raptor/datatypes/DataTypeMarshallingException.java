/*
 * Unchecked exception naming the value, by its optional name, and the data type that could not be
 * written; the getters return both unchanged.
 */
package oracle.dbtools.raptor.datatypes;

/**
 * A value could not be written out.
 */
public class DataTypeMarshallingException extends DataTypeException {
	private static final long serialVersionUID = 4398230962219911845L;

	private final DataType dataType;
	private final String name;

	public DataTypeMarshallingException(String name, DataType dataType, Throwable cause) {
		// A null name drops the "of name" part; the type appears through its toString, which is
		// its owner-qualified name.
		super("Cannot write the value" + (name == null ? "" : " of " + name) + " of type " + dataType, cause);
		this.name = name;
		this.dataType = dataType;
	}

	public DataType getDataType() {
		return dataType;
	}

	public String getName() {
		return name;
	}
}
