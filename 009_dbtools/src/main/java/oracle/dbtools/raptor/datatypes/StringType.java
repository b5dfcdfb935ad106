package oracle.dbtools.raptor.datatypes;

/**
 * The conventions values are written as text with.
 */
public enum StringType {
	/** The database's own text forms. */
	DEFAULT,
	/** The forms used in REST documents: ISO dates and times, plain numbers. */
	REST;
}
