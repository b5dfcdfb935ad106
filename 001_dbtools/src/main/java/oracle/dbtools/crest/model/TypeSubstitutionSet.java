/*
 * A set of type substitutions that records its design, name and logical-design parent. Its
 * listener, creation and removal methods do nothing or return null.
 */
package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.logical.LogicalDesign;

public class TypeSubstitutionSet {

	private Design design;
	private String name;
	private LogicalDesign parent;

	public void removeAll() {
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(LogicalDesign parent) {
		this.parent = parent;
	}

	public void addSetListener(LogicalDesign logicalDesign) {
	}

	public TypeSubstitution createTypeSubstitution(Object object) {
		return null;
	}
}
