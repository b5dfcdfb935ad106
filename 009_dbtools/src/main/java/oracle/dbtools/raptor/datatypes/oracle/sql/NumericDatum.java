/*
 * Adds nothing to DataType; DataTypes picks it for every numeric name, and values become
 * BigDecimal through the inherited conversion.
 */
package oracle.dbtools.raptor.datatypes.oracle.sql;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * The numeric data types (NUMBER, FLOAT, BINARY_DOUBLE...), whose values are written as numbers.
 */
public class NumericDatum extends DataType {
	public NumericDatum(TypeMetadata metadata) {
		super(metadata);
	}
}
