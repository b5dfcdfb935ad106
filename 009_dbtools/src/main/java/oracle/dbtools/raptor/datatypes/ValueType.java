package oracle.dbtools.raptor.datatypes;

/**
 * The forms a data value can be taken in.
 */
public enum ValueType {
	/** The form the data type prefers. */
	DEFAULT,
	/** The form the JDBC driver binds and returns. */
	DATUM,
	/** A plain Java object. */
	JAVA,
	/** Text. */
	STRING;
}
