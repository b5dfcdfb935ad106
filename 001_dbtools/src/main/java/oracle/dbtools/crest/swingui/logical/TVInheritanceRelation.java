/*
 * Three methods, all with empty bodies, so calling them in any order has no effect.
 */
package oracle.dbtools.crest.swingui.logical;

/**
 * The diagram's inheritance relation: only what the model calls of it; no drawing is done
 * here.
 */
public class TVInheritanceRelation {

	public void removeConnection() {
	}

	public void updateParents() {
	}

	public void addConnection() {
	}
}
