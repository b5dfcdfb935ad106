package oracle.dbtools.raptor.datatypes;

/**
 * The shape of the values of a data type.
 */
public enum StructureType {
	/** A single value. */
	PRIMITIVE,
	/** Named components, such as an object type or PL/SQL record. */
	RECORD,
	/** An ordered collection of values, such as a nested table or varray. */
	TABLE;
}
