/*
 * Models a policy that owns an ordered list of sub-policies and a list of sensitive types, with
 * flags for DDL generation and removal. Sub-policies created here or passed to add are tied back
 * to this policy and also registered in the design's sub-policy set, while addTSDPSubPolicy only
 * touches the local list. remove empties the list, detaches the policy from its policy set and
 * marks it removed.
 */
package oracle.dbtools.crest.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.util.logging.Logger;

public class TSDPPolicy extends ModelIDObject {
    public static final String TYPE_NAME = "TSDPPolicy";//$NON-NLS-1$
    /**
     * True only while remove runs, so a nested call to remove in that time does nothing.
     */
    private boolean isBeingRemoved = false;
    private TSDPPolicySet tsdpPolicySet;
    private boolean removed = false;
    private List<TSDPSubPolicy> elements;
    private List sensitiveTypesList;
    private boolean generateInDDL = true;
    private static final Logger LOGGER = new Logger(TSDPPolicy.class);


    public TSDPPolicy() {
    	createGlobalID();
    	elements = new ArrayList<TSDPSubPolicy>();
    	sensitiveTypesList = new ArrayList();
    }
    
    public String getOwnerDesignName() {
		return "";
	}
	
	
	public void showPropertyDialog()
	{
	}
	    
    public String getObjectTypeName() {
        return TYPE_NAME;
    }

    public String getIDPrefix()
	{
		return TYPE_NAME;
	}

    
    /**
     * Empty in this class, so the removal event raised in remove reaches no listener through it.
     */
    protected void fireChange(ObjectChangeEvent event)
	{ }

    
    public void remove()
	{
        if (!getIsBeingRemoved()){
            setIsBeingRemoved(true);
            elements.clear();
              if (getTSDPPolicySet() != null)
            	  getTSDPPolicySet().remove(this);
            
            // The event is a shared constant, so its affected object is reset to null after
            // firing.
            ObjectChangeEvent event = ObjectChangeEvent.OBJECT_REMOVED;
            event.setAffected(this);
            fireChange(event);
            event.setAffected(null);
            
            setIsBeingRemoved(false);
            removed = true;

        }
    }
    
    
    protected void setIsBeingRemoved(boolean value)
	{
		isBeingRemoved = value;
	}
	
    
    public boolean getIsBeingRemoved()
	{
		return isBeingRemoved;
	}

    
    public void setTSDPPolicySet(TSDPPolicySet set)
	{
		tsdpPolicySet = set;
	}
    
	
	public TSDPPolicySet getTSDPPolicySet()
	{
		return tsdpPolicySet;
	}
    
    
    public boolean isRemoved()
	{
		return removed;
	}
	
    
    public void setRemoved(boolean value)
	{
		removed = value;
	}

	public List<TSDPSubPolicy> getElements(){
		return elements;
	}

    public void addTSDPSubPolicy(TSDPSubPolicy element) {
    	if (!elements.contains(element)) {
    		elements.add(element);
    	}
    }
    
    public void removeTSDPSubPolicy(TSDPSubPolicy element) {
    	elements.remove(element);
    }

    public boolean contains(TSDPSubPolicy element)
    {
            return elements.contains(element);
    }

    public TSDPSubPolicy createSubPolicy() {
		return createSubPolicy("");
	}
	
	public TSDPSubPolicy createSubPolicy(String name) {
    	TSDPSubPolicy policy = new TSDPSubPolicy();
    	policy.setName(name);
    	policy.setTsdpPolicy(this);
    	add(policy);
		return policy;
	}
    
	/**
	 * Ignores null, a read-only policy and a sub-policy already in the list. Otherwise it appends
	 * the sub-policy, points it at this policy and adds it to the design's sub-policy set, which
	 * requires getDesign to return a design.
	 */
	public void add(TSDPSubPolicy object) {
		if (object != null && !isReadOnly()) {
			if(!contains(object)) {
				if (TSDPSubPolicy.class.isAssignableFrom(object.getClass()))
		        {
					elements.add(object);
					object.setTsdpPolicy(this);
					getDesign().getTSDPSubPolicySet().add(object);

					return;
				}

		        LOGGER.error("Class: "+object.getClass());//$NON-NLS-1$
		        LOGGER.error("Expected: "+TSDPSubPolicy.class);//$NON-NLS-1$
		        throw new RuntimeException("Wrong class added to container.");//$NON-NLS-1$
			}
		}
	}
	
	
	/**
	 * Returns true at once when the object already sits at the index. Otherwise the object must be
	 * in the list and the index must satisfy 0 <= index < size: moving A to 2 in [A,B,C] first
	 * removes it, giving [B,C], then inserts it, giving [B,C,A].
	 */
	public boolean moveElementToIndex(TSDPSubPolicy object, int index)
	{
		if(elements.indexOf(object) == index) {
			return true;
		}
		if(elements.contains(object) && elements.size() > index && index >= 0) {
			elements.remove(object);
			elements.add(index, object);
			return true;
		}
		return false;
		}

    
    public TSDPSubPolicy getElementByID(String localID)
    {
        if (localID == null)
            return null;
        TSDPSubPolicy policy = null;
        for (final Iterator it = this.elements.iterator(); it.hasNext();) {
        	policy = (TSDPSubPolicy)it.next();
            if (localID.equals(policy.getObjectID()))
                return policy;
        }
        return null;
    }

    
    public TSDPSubPolicy getElementByName(String name)
    {
        if (name == null)
            return null;
        TSDPSubPolicy policy = null;
        for (final Iterator it = this.elements.iterator(); it.hasNext();) {
        	policy = (TSDPSubPolicy)it.next();
            if (name.equals(policy.getName()))
                return policy;
        }
        return null;
    }
    
    
	public List getSensitiveTypesList() {
		return sensitiveTypesList;
	}

	
    /**
     * Null and duplicate types are skipped, with duplicates judged by the list's contains.
     */
    public void addSensitiveType(SensitiveType sensitiveType)
    {
        if (sensitiveType != null && !sensitiveTypesList.contains(sensitiveType))
        	sensitiveTypesList.add(sensitiveType);
    }

	
	/**
	 * For the sensitiveType or sensitiveTypes properties, matched ignoring case, the id is looked
	 * up in the design's sensitive type set. Other properties, or an id not found there, are
	 * passed to the superclass.
	 */
	public Object translateIdToObject(String propertyName, String id)
    {
        Object object = null;
        
        if ("sensitiveType".equalsIgnoreCase(propertyName) || "sensitiveTypes".equalsIgnoreCase(propertyName))
            object = getDesign().getSensitiveTypeSet().getObjectByID(id);
        
        if(object != null)
            return object;
        else
            return super.translateIdToObject(propertyName, id);
    }


	public boolean getGenerateInDDL() {
		return generateInDDL;
	}


	public void setGenerateInDDL(boolean generateInDDL) {
		this.generateInDDL = generateInDDL;
	}



}
