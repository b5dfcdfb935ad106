/*
 * Builds a new Design and has LogicalDataTypesReader recreate its logical data types before
 * returning it; each call gives a separate design.
 */
package oracle.dbtools.jdv;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.persistence.LogicalDataTypesReader;

/**
 * Helpers of the duality-view support.
 */
public class JDVUtil {

	/**
	 * A new design to import the tables of a duality view into, with its logical types.
	 */
	public static Design getDesign() {
		Design design = new Design();
		new LogicalDataTypesReader().recreateLogicalTypes(design);
		return design;
	}
}
