/*
 * Offers static methods to copy check, range and list-of-values constraints between two contained
 * objects. Each body is empty, so a call changes neither argument.
 */
package oracle.dbtools.crest.model.design.compare;

import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;

public class COPropertiesComparator {

	public static void copyCheckConstraint(ContainedObjectWithDomain containedObjectWithDomain, ContainedObjectWithDomain containedObjectWithDomain2) {
	}

	public static void copyRangeConstraint(ContainedObjectWithDomain containedObjectWithDomain, ContainedObjectWithDomain containedObjectWithDomain2) {
	}

	public static void copyLOVConstraint(ContainedObjectWithDomain containedObjectWithDomain, ContainedObjectWithDomain containedObjectWithDomain2) {
	}
}
