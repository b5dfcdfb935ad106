/*
 * Public fields let undo code read and write the saved state directly. The inherited view-index
 * fields come in through the protected no-argument constructor of ViewIndexMemento, which this
 * constructor calls implicitly.
 */
package oracle.dbtools.crest.model.design.undo.relational.memento;

import oracle.dbtools.crest.model.design.relational.Index;

/**
 * The undo state of a table's index: that of a view's index (its name, notes, state, columns, ...)
 * with the spatial, supporting-key and surrogate-key details a table's index has besides.
 */
public class IndexMemento extends ViewIndexMemento {

	public boolean spatial;
	public String is_geodetic;
	public String layer_type;
	/**
	 * Holds IDs rather than objects, so restoring the state means looking the index and constraint
	 * up again.
	 */
	public String supportingIndexID;
	public String supportedConstraintID;
	public int dimensionsNumber;
	public boolean isSurrogateKey;

	public IndexMemento(Index index) {
	}
}
