/*
 * Adds nothing to DataType; DataTypes picks it for REF CURSOR and SYS_REFCURSOR, whose values pass
 * conversion only when they are already ResultSets.
 */
package oracle.dbtools.raptor.datatypes.oracle.sql;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * The REF CURSOR data type, whose values are result sets.
 */
public class CURSOR extends DataType {
	public CURSOR(TypeMetadata metadata) {
		super(metadata);
	}
}
