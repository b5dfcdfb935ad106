/*
 * Stands in for a design part view. When a DesignPartView is attached, its name, ID and storage
 * name are read from and written to the view; without one, each of these falls back to the
 * superclass. Attaching goes both ways: the holder keeps the view, and the view is handed this
 * holder through setPlaceHolder. The holder reports itself as not accessible at design level,
 * returns no proxy object, and gives the design object set as its parent.
 */
package oracle.dbtools.crest.model.placeholder;

import java.io.IOException;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.swingui.DesignPartView;

/**
 *  Place holder for a DesignPartView; name, ID and storage name are taken from the view itself.
 */
public class DesignPartViewPlaceHolder extends PlaceHolder {

	/**
	 * The attached view, or null. While it is null, every override in this class uses the
	 * superclass value.
	 */
	private DesignPartView dpv;
	
    public DesignPartViewPlaceHolder(DesignPart designPart) {
        super(designPart);
    }
    
    public DesignPartViewPlaceHolder(DesignPart designPart, String name) {
        super(designPart);
        setName(name);
    }

    /**
     * The view's DPV id becomes the object ID, and the view is pointed back at this holder. A null
     * view leaves only the superclass state set.
     */
    public DesignPartViewPlaceHolder(DesignPart designPart, DesignPartView dpv) {
        super(designPart);
        setObject(dpv);
        if(dpv!=null) {
        	setObjectID(dpv.getDPVId());
        }
        this.dpv = dpv;
        if(dpv!=null) {
            dpv.setPlaceHolder(this);
        }
    }

	@Override
	public boolean isDesignLevelAccessibleObject() {
		return false;
	}

    /**
     * Relinks in the same way as the view constructor. Passing null detaches, so later name and ID
     * calls fall back to the superclass.
     */
    public void setDesignPartView(DesignPartView dpv) {
        setObject(dpv);
        this.dpv = dpv;
        if (dpv != null) {
            dpv.setPlaceHolder(this);
            setObjectID(dpv.getDPVId());
        }
    }

    public DesignPartView getDesignPartView(){
        return dpv;
    }

    /**
     * The name lives on the view when one is set; otherwise the holder's own name is used.
     */
    @Override
    public String getName() {
        if (dpv == null) {
            return super.getName();
        }
        return dpv.getName();
    }

    @Override
    public boolean setName(String name) {
        if (dpv == null) {
            return super.setName(name);
        }
	    // Only a real change renames the view, re-sorts the containing set so name ordering stays
	    // correct, and fires NAME_CHANGED. An equal name still returns true, but no event is
	    // fired.
	    if(!getName().equals(name)) {
	        dpv.setName(name);
	        if (containerSet != null) {
	            containerSet.sort();
	        }
	        fireChange(ObjectChangeEvent.NAME_CHANGED);
	    }
        return true;
    }

    @Override
    public String getObjectTypeName() {
        return "DesignPartViewPlaceHolder";
    }

    @Override
    public String getIDPrefix() {
        return getPreference("DesignPartViewPlaceHolder");
    }

    @Override
    public Object getParent() {
        return getDesignObjectSet();
    }
    
    @Override
    public String getObjectID() {
    	// With a view attached, its id always wins over any ID stored on the holder.
    	if(dpv!=null) {
    		return dpv.getDPVId();
    	}
    	String id = super.getObjectID();
    	setObjectID(id);// keep the ID fixed for the life of the object
    	return id;
    }
    
    @Override
    public String getStorageName() throws IOException {
    	if(dpv!=null) {
    		return dpv.getStorageName();
    	} 
    	return super.getStorageName();
    }
    
	@Override
	public StorageObject getProxyObject() {
		return null;
	}
}
