/*
 * Adds nothing to DataType; DataTypes picks it for BOOLEAN and PL/SQL BOOLEAN, whose Kind already
 * maps to Boolean.
 */
package oracle.dbtools.raptor.datatypes.oracle.sql;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * The BOOLEAN data type, whose values are written as true or false.
 */
public class BOOLEAN extends DataType {
	public BOOLEAN(TypeMetadata metadata) {
		super(metadata);
	}
}
