/*
 * A TopView whose only addition, getDesignPartView, always returns null.
 */
package oracle.dbtools.crest.swingui;

/**
 * The diagram's container view: only what the model calls of it; no drawing is done here.
 */
public class ContainerView extends TopView {

	public DesignPartView getDesignPartView() {
		return null;
	}
}
