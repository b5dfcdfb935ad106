package oracle.dbtools.data.readservice;

/**
 * How text input is read: its encoding and, for delimited text, how its fields are separated.
 */
public interface ReadParmsDelimitedAPI extends ReadParmsAPI {

	/**
	 * The separator of fields; an empty delimiter makes each line one field.
	 */
	String getDelimiter();

	/**
	 * The name of the character encoding of the input.
	 */
	String getEncoding();

	/**
	 * The text that opens an enclosed field, or null.
	 */
	String getLeftEnclosure();

	/**
	 * The text that closes an enclosed field, or null.
	 */
	String getRightEnclosure();

	/**
	 * Whether the first line holds the column names.
	 */
	boolean hasHeader();
}
