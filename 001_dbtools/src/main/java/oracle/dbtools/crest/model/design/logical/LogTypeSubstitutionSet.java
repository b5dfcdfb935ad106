/*
 * A type substitution set built from a logical design.
 */
package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.TypeSubstitutionSet;

public class LogTypeSubstitutionSet extends TypeSubstitutionSet {

	public LogTypeSubstitutionSet(LogicalDesign logicalDesign) {
	}
}
