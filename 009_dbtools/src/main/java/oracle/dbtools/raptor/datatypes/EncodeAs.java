package oracle.dbtools.raptor.datatypes;

/**
 * How values of a data type are written in a document.
 */
public enum EncodeAs {
	/** As text (or a number or boolean). */
	TEXT,
	/** As JSON, the value being JSON already. */
	JSON;
}
