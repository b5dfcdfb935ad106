/*
 * One method, resetEdgeParams, with an empty body; the flag changes nothing.
 */
package oracle.dbtools.crest.swingui.logical;

/**
 * The diagram's relation: only what the model calls of it; no drawing is done here.
 */
public class TVRelation {

	public void resetEdgeParams(boolean flag) {
	}
}
