/*
 * Keeps an ID, a name and a placeholder that callers set and read back. The remaining methods keep
 * nothing and return null or do nothing, so registering a view or creating one for an association
 * has no lasting effect.
 */
package oracle.dbtools.crest.swingui;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.placeholder.DesignPartViewPlaceHolder;
import oracle.dbtools.crest.swingui.relational.TVFKRelation;

/**
 * The diagram's design part view: only what the model calls of it; no drawing is done here.
 */
public class DesignPartView {

	/**
	 * Null until setDPVId is called.
	 */
	private String dpvId;
	private String name;
	private DesignPartViewPlaceHolder placeHolder;

	public void setDPVId(String dpvId) {
		this.dpvId = dpvId;
	}

	/**
	 * Typed as Object, but gives the DesignPartViewPlaceHolder last passed to setPlaceHolder, or
	 * null.
	 */
	public Object getPlaceHolder() {
		return placeHolder;
	}

	/**
	 * Always null, whatever object is asked about.
	 */
	public TopView getFirstViewFor(DesignObject designObject) {
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object createTopViewFor(FKIndexAssociation fkIndexAssociation) {
		return null;
	}

	public void registerForTreemodel(TVFKRelation tvfkRelation) {
	}

	public void registerTopView(TopView topView) {
	}

	public String getDPVId() {
		return dpvId;
	}

	public void setPlaceHolder(DesignPartViewPlaceHolder placeHolder) {
		this.placeHolder = placeHolder;
	}

	public String getName() {
		return name;
	}

	/**
	 * Always null; unlike the name, the storage name is not kept.
	 */
	public String getStorageName() {
		return null;
	}
}
