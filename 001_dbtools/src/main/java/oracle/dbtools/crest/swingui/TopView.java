/*
 * Base of the diagram views. It keeps the view number and bounds given to its setters, and
 * getViewID always returns null.
 */
package oracle.dbtools.crest.swingui;

import java.awt.Rectangle;

/**
 * The diagram's top view: only what the model calls of it; no drawing is done here.
 */
public class TopView {

	private int viewNumber;
	private Rectangle bounds;

	public Object getViewID() {
		return null;
	}

	public void setViewNumber(int viewNumber) {
		this.viewNumber = viewNumber;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}
}
