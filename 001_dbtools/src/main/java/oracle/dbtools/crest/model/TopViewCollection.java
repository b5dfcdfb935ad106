/*
 * A raw ArrayList that also records a design part view, set through setDPV.
 */
package oracle.dbtools.crest.model;

import java.util.ArrayList;

import oracle.dbtools.crest.swingui.DesignPartView;

public class TopViewCollection extends ArrayList {

	private DesignPartView dpv;

	public void setDPV(DesignPartView dpv) {
		this.dpv = dpv;
	}
}
