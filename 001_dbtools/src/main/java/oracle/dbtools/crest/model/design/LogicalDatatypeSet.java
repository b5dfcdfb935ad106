package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.design.logical.LogicalDesign;

/**
 * The logical data types of a design.
 */
public class LogicalDatatypeSet {

	/**
	 * Name of the logical type that stands for an unknown type.
	 */
	public static final String UNKNOWN = "unknown"; //$NON-NLS-1$

	public LogicalDatatypeSet(LogicalDesign logicalDesign) {
	}

	public void addSetListener(LogicalDesign logicalDesign) {
	}

	public void createUnknownType() {
	}

	public LogicalDatatype getLogTypeByNativeType(String name, String value) {
		return null;
	}

	public DesignObject getByName(String name) {
		return null;
	}
}
