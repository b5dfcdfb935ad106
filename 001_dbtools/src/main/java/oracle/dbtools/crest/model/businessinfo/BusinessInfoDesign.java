/*
 * Attaches itself to a given Design through setDesign. Every overridden query and factory method
 * returns null, and both change hooks do nothing, so callers asking this part for sets, views,
 * objects, names or notes get null.
 */
package oracle.dbtools.crest.model.businessinfo;

import java.util.Collection;
import java.util.List;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.StorableObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.Note;
import oracle.dbtools.crest.swingui.DesignPartView;

public class BusinessInfoDesign extends DesignPart {
    public BusinessInfoDesign(Design design) {
        this.setDesign(design);
    }

    @Override
    public void changed(DesignObjectSet set, SetEvent event) {
    }

    @Override
    public List getSearchableSets() {
        // Returns null rather than an empty list, so a caller must check for null before
        // iterating.
        return null;
    }

    @Override
    public List getStorableSets() {
        return null;
    }

    @Override
    public DesignPartView getMainView() {
        return null;
    }

    @Override
    public synchronized StorableObject createObject(String type, String key, String Id) {
        return null;
    }

    @Override
    public Collection getAllTopLevelObjects() {
        return null;
    }

    @Override
    public String getObjectTypeName() {
        return null;
    }

    @Override
    public String getIDPrefix() {
        return null;
    }

    @Override
    protected void fireChange(ObjectChangeEvent e) {
    }

    @Override
    protected DesignPartView createDesignPartSubView(String type) {
        return null;
    }

    @Override
    public Note createNote() {
        return null;
    }
}
