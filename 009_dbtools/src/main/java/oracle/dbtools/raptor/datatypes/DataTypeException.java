/*
 * Unchecked exception that DataType.convert throws when a value cannot be turned into a type's
 * Java class; it carries a message, a cause, or both.
 */
package oracle.dbtools.raptor.datatypes;

/**
 * A value cannot be represented in, or converted by, a data type.
 */
public class DataTypeException extends RuntimeException {
	private static final long serialVersionUID = -1470683893436186376L;

	public DataTypeException(String message) {
		super(message);
	}

	public DataTypeException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataTypeException(Throwable cause) {
		super(cause);
	}
}
