/*
 * Holds a design's logical data types, attached to the logical model as part and to its design.
 * New types are made through the design, which assigns the ID. createUnknownType guards the
 * unknown type by name. getLogTypeByNativeType searches the set in reverse, from native name to
 * logical type.
 */
package oracle.dbtools.crest.model.design;

import java.util.Iterator;

import oracle.dbtools.crest.model.design.logical.LogicalDesign;

/**
 * The logical data types of a design, kept by its logical model.
 */
public class LogicalDatatypeSet extends DesignObjectSet {

	/**
	 * Name of the logical type that stands for an unknown type.
	 */
	public static final String UNKNOWN = "unknown"; //$NON-NLS-1$

	public LogicalDatatypeSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
		// The design is taken from the logical model here, because the create methods call
		// getDesign().addNewObject.
		setDesign(logicalDesign.getDesign());
	}

	/** A new logical type with the ID (a new one when null). */
	public LogicalDatatype createLogicalDatatype(String id) {
		return (LogicalDatatype) getDesign().addNewObject(this, new LogicalDatatype(getDesignPart()), id);
	}

	/** Adds the type that stands for an unknown type, unless the set has it. */
	public void createUnknownType() {
		// Checking by name first keeps repeated calls from adding a second unknown type; the name
		// is set after the type is created.
		if (getByName(UNKNOWN) == null) {
			createLogicalDatatype(null).setName(UNKNOWN);
		}
	}

	/** The logical type whose native type in the database is the given one, or null. */
	public LogicalDatatype getLogTypeByNativeType(String nativeType, String rdbmsName) {
		for (Iterator it = iterator(); it.hasNext();) {
			LogicalDatatype type = (LogicalDatatype) it.next();
			// A null native type never matches. equalsIgnoreCase is false when the logical type
			// has no native type for the database, so such types are skipped. The first match in
			// the set's iteration order wins.
			if (nativeType != null && nativeType.equalsIgnoreCase(type.getNativeType(rdbmsName))) {
				return type;
			}
		}
		return null;
	}

	protected String getDefaultNamePrefix() {
		return "LogicalType"; //$NON-NLS-1$
	}

	protected Object[] getProtoTypeArray() {
		return new LogicalDatatype[0];
	}
}
