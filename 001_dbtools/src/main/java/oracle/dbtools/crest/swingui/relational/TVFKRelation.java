/*
 * A TopView that also receives object change notifications and keeps the foreign key association
 * and size it is given. Its connection, edge and change methods have empty bodies, so adding or
 * removing a connection or getting a change event leaves it as it was.
 */
package oracle.dbtools.crest.swingui.relational;

import java.awt.Dimension;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.swingui.TopView;

/**
 * The diagram's foreign key relation: only what the model calls of it; no drawing is done
 * here.
 */
public class TVFKRelation extends TopView implements ObjectListener {

	private FKIndexAssociation model;
	private Dimension size;

	public void removeConnection() {
	}

	public void addConnection(boolean flag) {
	}

	public void resetEdgeParams() {
	}

	public void setModel(FKIndexAssociation model) {
		this.model = model;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	/**
	 * Called as an ObjectListener; the change is not acted on.
	 */
	public void changed(DesignObject designObject, ObjectChangeEvent objectChangeEvent) {
	}
}
