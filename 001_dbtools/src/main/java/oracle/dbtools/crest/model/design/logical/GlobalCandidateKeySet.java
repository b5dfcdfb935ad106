package oracle.dbtools.crest.model.design.logical;

import java.util.Iterator;

import oracle.dbtools.crest.model.design.Design;

public class GlobalCandidateKeySet {

	private Design design;
	private LogicalDesign parent;

	public void sortByLongName() {
	}

	public Iterator iterator() {
		return null;
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public void setParent(LogicalDesign parent) {
		this.parent = parent;
	}
}
