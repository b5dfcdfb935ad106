/*
 * An immutable description of one native type: its name and whether it takes a size, a precision
 * and a scale. AbstractDataType.create reads these flags to pick a data type kind.
 * getLogicalDatatype returns null.
 */
package oracle.dbtools.crest.model.datatype;

import oracle.dbtools.crest.model.design.LogicalDatatype;

/**
 * A native data type of a database and the parameters it takes.
 */
public class NativeDBType {

	private final String name;
	private final boolean hasSize;
	private final boolean hasPrecision;
	private final boolean hasScale;

	public NativeDBType(String name, boolean hasSize, boolean hasPrecision, boolean hasScale) {
		this.name = name;
		this.hasSize = hasSize;
		this.hasPrecision = hasPrecision;
		this.hasScale = hasScale;
	}

	public String getName() {
		return name;
	}

	public boolean isHasSize() {
		return hasSize;
	}

	public boolean isHasPrecision() {
		return hasPrecision;
	}

	public boolean isHasScale() {
		return hasScale;
	}

	public LogicalDatatype getLogicalDatatype() {
		return null;
	}
}
