/*
 * A design part that stores its Design at construction, while every override here returns null or
 * does nothing, so callers get null for its sets, views, created objects, notes, type name and ID
 * prefix.
 */
package oracle.dbtools.crest.model.design.process;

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

public class ProcessModel extends DesignPart
{

    @Override
    public void changed(DesignObjectSet set, SetEvent event)
    {
    }

    @Override
    public List getSearchableSets()
    {
        return null;
    }

    @Override
    public List getStorableSets()
    {
        return null;
    }

    @Override
    public DesignPartView getMainView()
    {
        return null;
    }

    /**
     * Returns null without creating anything for any type, ID or name, so a caller loading objects
     * into this part gets null for each request.
     */
    @SuppressWarnings("deprecation")
    @Override
    public synchronized StorableObject createObject(String objectType, String objectID, String name)
    {
        return null;
    }

    @Override
    public Collection getAllTopLevelObjects()
    {
        return null;
    }

    @Override
    public String getObjectTypeName()
    {
        return null;
    }

    @Override
    public String getIDPrefix()
    {
        return null;
    }

    @Override
    protected void fireChange(ObjectChangeEvent event)
    {
    }

    @Override
    protected DesignPartView createDesignPartSubView(String viewID)
    {
        return null;
    }
    /**
     * The Design is set right after the no-argument superclass constructor runs, and it is the
     * only state this class stores itself.
     */
    public ProcessModel(Design design) {
        super();
        setDesign(design);
    }
    @Override
    public Note createNote()
    {
        return null;
    }

}
