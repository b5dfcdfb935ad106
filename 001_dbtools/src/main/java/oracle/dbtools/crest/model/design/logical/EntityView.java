/*
 * Models a logical view whose columns are AttributeView objects, kept both in the view's own
 * element collection and in the design-wide AttributeViewSet of the LogicalDesign. Plain entity
 * attributes added to the view are wrapped in new AttributeView adapters. The view registers
 * itself as a listener on the attributes and columns it uses, so that removals, renames and schema
 * changes reach changed(...), which marks the view's SQL invalid and cascades to other views that
 * use it. Entities and views used as sources are tracked by alias in containerMap, tables, views
 * and usedContainers, and clear(...) removes a source together with the columns and order-by
 * entries derived from it. copy(...) pushes this view's clauses, sources, order-by and columns
 * into another view.
 */
package oracle.dbtools.crest.model.design.logical;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.MDPreferences;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.design.AbstractView;
import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.EditableFonts;
import oracle.dbtools.crest.model.design.FontObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.KeyObjectSet;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.StructuredTypeSet;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;

public class EntityView extends AbstractView implements EditableFonts{
	public static final String TYPE_VIEW = "EntityView";
	public static final String TYPE_NAMED_QUERY = "NAMED QUERY";
	/**
	 * Holds the two view type constants, TYPE_VIEW first.
	 */
	public static final String[] VIEW_TYPES = new String[]{TYPE_VIEW,TYPE_NAMED_QUERY};

	/**
	 * Defaults to TYPE_VIEW, and setViewType stores any string without checking it against
	 * VIEW_TYPES.
	 */
	private String viewType = EntityView.TYPE_VIEW;

	/**
	 * Raw list of FontObject entries searched by getFontObject; getEditableFonts returns this same
	 * list, so callers change it directly.
	 */
	private List editableFonts = new ArrayList();

	public EntityView(DesignPart designPart){
		super(designPart);		
	}
	@Override
	public String getIDPrefix(){
		// Read from the default preferences on every call, so a changed preference applies to IDs
		// created afterwards.
		return MDPreferences.getDefaultInstance().get("entityview id prefix");
	}

	@Override
	public Class getContainedClass(){
		return AttributeView.class;
	}
	public DesignObjectSet getEntitySet(){
		// Casts the design part to LogicalDesign, so a view built on any other DesignPart fails
		// here with ClassCastException.
		return ((LogicalDesign)getDesignPart()).getEntitySet();
	}
	public AttributeViewSet getAttributeViewSet(){
		return ((LogicalDesign)getDesignPart()).getAttributeViewSet();
	}
	@Override
	public DesignObjectSet getContainedSet(){
		return getAttributeViewSet();
	}
	/**
	 * With a null id the attribute reaches add without an ID, and add then assigns a local one;
	 * with an id the caller's ID is kept.
	 */
	public ContainedObject createContainedObject(String id) {
		AttributeView attribute = new AttributeView(getDesignPart());
		attribute.setDesign(getDesign());
		attribute.setContainer(this);
		if(id != null)
			attribute.setObjectID(id);
		attribute.setDesignObjectSet(getAttributeViewSet());
		add(attribute);
		getAttributeViewSet().add(attribute);
		if(id != null)
			attribute.setObjectID(id);
		return attribute;
	}
	@Override
	public void add(ContainedObject object){
    	if(!exists(object)) {
    		if(object instanceof AttributeView){
    			if(object.getObjectID() == null)
    				assignLocalID(object);
    				object.setDesign(getDesign());
        		getAttributeViewSet().add(object);   						
    			// Each added column gets a placeholder, which remove() later drops through
    			// removePlaceHolderFor.
    			phelements.add(new ViewAttributePlaceHolder(getDesignPart(),object));
        		super.add(object);
        		// Listening to the base attribute lets its removal or renaming reach
        		// changed(DesignObject, ObjectChangeEvent).
        		if(((AttributeView)object).getReferencedAttribute()!=null) {
            		((AttributeView)object).getReferencedAttribute().addObjectListener(this);
        		}
        		// When the column belongs to another view, this view also listens to each column
        		// of that view that references the same attribute, so edits in the source view
        		// propagate here.
        		if(((AttributeView)object).getView() != null && ((AttributeView)object).getView() != this){
        			ContainedObject[] cols = ((AttributeView)object).getView().getElements();
        			for(int i = 0; i < cols.length; i++){
        				if(((AttributeView)cols[i]).getReferencedAttribute() == ((AttributeView)object).getReferencedAttribute()){
        					((AttributeView)cols[i]).addObjectListener(this);
        				}
        			}
        		}    			
    		} else {
        		// The adapter gets a fresh generator ID, the attribute's name and data type, and
        		// the attribute's owning Entity; getDataType() must be non-null or toString fails.
        		AttributeView adapter = new AttributeView(getDesignPart());
        		adapter.setObjectID(getDesignPart().getIDGenerator().createNewID());
        		adapter.setName(object.getName());
        		adapter.setDesign(getDesign());
        		adapter.setReferencedAttribute((Attribute)object);
        		adapter.setDataType(((Attribute)object).getDataType().toString());
        		adapter.setContainer(this);
        		adapter.setEntity((Entity)object.getContainer());
        		getAttributeViewSet().add(adapter);
    			phelements.add(new ViewAttributePlaceHolder(getDesignPart(),adapter));
        		super.add(adapter);
        		if(adapter.getView() != this) {
        			adapter.addObjectListener(this);
        		}
        		// Listens to the wrapped attribute itself, in addition to the adapter.
        		object.addObjectListener(this);
    		}
    	}
	}
	/**
	 * Does the same work as add but returns the resulting column, or null when exists() reports
	 * the object is already present. Unlike add, the wrapping branch assigns no object ID here.
	 */
	public AttributeView attributeViewAdd(ContainedObject object) {
    	if(!exists(object)) {
    		if(object instanceof AttributeView){
    			if(object.getObjectID() == null)
    				assignLocalID(object);
    				object.setDesign(getDesign());
        		getAttributeViewSet().add(object);
    			phelements.add(new ViewAttributePlaceHolder(getDesignPart(), object));
        		super.add(object);
        		if(((AttributeView)object).getReferencedAttribute()!=null) {
            		((AttributeView)object).getReferencedAttribute().addObjectListener(this);
        		}
        		if(((AttributeView)object).getView() != null && ((AttributeView)object).getView() != this){
        			ContainedObject[] cols = ((AttributeView)object).getView().getElements();
        			for(int i = 0; i < cols.length; i++){
        				if(((AttributeView)cols[i]).getReferencedAttribute() ==
        					((AttributeView)object).getReferencedAttribute()){
        					((AttributeView)cols[i]).addObjectListener(this);
        				}
        			}
        		}
        		return (AttributeView)object;
    		} else {
        		AttributeView adapter = new AttributeView(getDesignPart());
        		adapter.setName(object.getName());
        		adapter.setDesign(getDesign());
        		adapter.setReferencedAttribute((Attribute)object);
        		adapter.setDataType(((Attribute)object).getDataType().toString());
        		getAttributeViewSet().add(adapter);
        		adapter.setContainer(this);
        		adapter.setEntity((Entity)object.getContainer());
    			phelements.add(new ViewAttributePlaceHolder(getDesignPart(), adapter));
        		super.add(adapter);
        		if(adapter.getView() != this) {
        			adapter.addObjectListener(this);
        		}
        		object.addObjectListener(this);
        		return adapter;
    		}
		}
    	return null;
	}
    /**
     * Compares by identity. An AttributeView counts as present if the same instance is an element.
     * An attribute counts as present if some element references it. For example, once attribute A
     * is wrapped by adapter X, exists(A) is true.
     */
    private boolean exists(ContainedObject object){    	
    	if(object instanceof AttributeView){
    		return getElementsCollection().contains(object);
    	} else {
    		Iterator it = getElementsCollection().iterator();    		
    		while (it.hasNext()){
    			// Assumes every element is an AttributeView; any other element type makes this
    			// cast throw.
    			AttributeView contained = (AttributeView)it.next();
    			if(object == contained.getReferencedAttribute())
    				return true;
    		}
    	}
    	return false;
    }
	@Override
	public void remove(ContainedObject object){
		phelements.removePlaceHolderFor(object);
		removeFromOrderBy(object);
		super.remove(object);		
		getAttributeViewSet().remove(object);
	}
	@Override
    public void addToOrderBy(ContainedObject object, String sortOrder){
    	if(object.getObjectID() == null)
    		assignLocalID(object);
    	object.setContainer(this);
    	getAttributeViewSet().add(object);
    	orderByMap.put(object.getObjectID(), sortOrder);
    	orderByList.add(object);
		if(((AttributeView)object).getReferencedAttribute() != null) {
    		((AttributeView)object).getReferencedAttribute().addObjectListener(this);
		}
    }

    /**
     * Linear scan returning the first element with an equal ID, or null if none matches.
     */
    public AttributeView getAttributeByObjectID(String objectID){
		Iterator it = getElementsCollection().iterator();
		while(it.hasNext()){
			AttributeView contained = (AttributeView)it.next();
			if(contained.getObjectID().equals(objectID))
				return contained;
		}
		return null;    	
    }

	@Override
	public void addToContainers(ContainerObject container, String alias){
		containerMap.put(alias, container.getObjectID());				
		if(container instanceof Entity){
			if(!tables.contains(container))
				tables.add(container);
		} else if (container instanceof EntityView){
			if(!views.contains(container))
				views.add(container);
		}
		usedContainers.add(new ContainerHolder(container, alias));
	}
	
	@Override
	public void addToContainers(String objectID, String alias) {
		containerMap.put(alias, objectID);
    	ContainerObject o = (ContainerObject)getEntitySet().getObjectByID(objectID);
    	if(o != null){
    		if(!tables.contains(o))
    			tables.add(o);
    		usedContainers.add(new ContainerHolder(o, alias));
    		getViewsNotAdded().add(new ViewNotAdded(objectID, alias));    		
    	} else {
        	EntityView v = (EntityView) ((LogicalDesign)getDesignPart()).getEntityViewSet().getObjectByID(objectID);
        	if(v != null){
        		if(!views.contains(v))
        			views.add(v);
        		usedContainers.add(new ContainerHolder(v, alias));
        		getViewsNotAdded().add(new ViewNotAdded(objectID, alias));            		
        	} else {
        		getViewsNotAdded().add(new ViewNotAdded(objectID, alias));
        	}
    	}
	}

    /**
     * Case-insensitive match on the short name; the first match wins, and null is returned when
     * nothing matches.
     */
    public AttributeView getAttributeViewByName(String name){
		Iterator it = getElementsCollection().iterator();
		while(it.hasNext()){
			AttributeView contained = (AttributeView)it.next();
			if(contained.getName().equalsIgnoreCase(name))
				return contained;
		}
		return null;    	
    }
	
    /**
     * Same lookup as getAttributeViewByName but on the long name, which must be non-null for each
     * element scanned.
     */
    public AttributeView getAttributeViewByLongName(String name) {
		Iterator it = getElementsCollection().iterator();
		while(it.hasNext()){
			AttributeView contained = (AttributeView)it.next();
			if(contained.getLongName().equalsIgnoreCase(name))
				return contained;
		}
		return null;  
	}

	@Override
    public void clearContainers(){
    	containerMap.clear();
    	tables.clear();
    	views.clear();
    	usedContainers.clear();
    }
	@Override
	public void clear(ContainerObject container) {
		tables.remove(container);
		views.remove(container);
	    // Keys are copied to an array first, so entries can be removed from containerMap while
	    // looping. IDs are compared ignoring case, and every alias pointing to the container is
	    // dropped.
	    Object[] obj = containerMap.keySet().toArray();
	    for(int i=obj.length - 1;i>=0;i--){
	    	String alias = (String)obj[i];
	    	String containerID = (String)containerMap.get(alias);
	    	if(container.getObjectID().equalsIgnoreCase(containerID)){
	    		containerMap.remove(alias);
	    	}
	    }
	    // A view clearing itself keeps its own columns; only columns derived from another
	    // container are removed.
	    if(container != this)
	    	clearElements(container);
	    clearOrderByElements(container);
	    ContainerHolder ch = getContainerHolderFor(container);
	    if(ch != null)
	    	usedContainers.remove(ch);
	}
   
	/**
	 * Acts only on columns owned by this view. For every other view in the EntityViewSet it
	 * removes the column from that view's order-by, and from the view itself only when this view's
	 * own collection contains the column.
	 */
	public void clear(AttributeView attribute){
		if(attribute.getContainer() == this){
			DesignObjectSet set = ((LogicalDesign)getDesignPart()).getEntityViewSet();
			Iterator it = set.iterator();
		    while(it.hasNext()){
		    	EntityView view = (EntityView)it.next();
		    	if(view != this){
		    		if(getElementsCollection().contains(attribute)){	    	
		    			view.remove(attribute);
		    		}
		    		view.removeFromOrderBy(attribute);
		    	}
		    }
		}		
	}
	@Override
	public void clearElements(ContainerObject container) {
		if(container instanceof EntityView){
			ContainedObject[] cos = container.getElements();
			for(int i = 0; i < cos.length; i++){
				if(getElementsCollection().contains(cos[i])){
					remove(cos[i]);
				}
			}
		} else if (container instanceof Entity){
	    	Iterator it = getElementsCollection().iterator();
	    	ArrayList forRemove = new ArrayList();
			ContainedObject[] cos = container.getElements();
	    	while(it.hasNext()){
	    		AttributeView attributeView = (AttributeView)it.next();
	    		if(attributeView.getReferencedAttribute() != null){
	    			for(int i = 0; i < cos.length; i++){
			    		if(attributeView.getReferencedAttribute() == cos[i]){
			    			forRemove.add(attributeView);
			    			break;
			    		}	    				
	    			}
	    		}		    	
	    	}
			it = forRemove.iterator();
			while(it.hasNext()){
				AttributeView attribute = (AttributeView)it.next();
				remove(attribute);
			}
		}
	}
	
	@Override
	public void clearOrderByElements(ContainerObject container){
		if(container instanceof EntityView){
			ArrayList forRemove = new ArrayList();
			Iterator contIt = container.getElementsCollection().iterator();
	    	while(contIt.hasNext()){
	    		AttributeView attribute = (AttributeView)contIt.next();
		    	Iterator it = orderByList.iterator();
		    	while(it.hasNext()){
		    		AttributeView attr = (AttributeView)it.next();
		    		if(attribute.getReferencedAttribute() == attr.getReferencedAttribute()){
		    			forRemove.add(attr);	    				
		    		}	    					    		
		    	}
	    	}
			Iterator it = forRemove.iterator();
			while(it.hasNext()){
				AttributeView attribute = (AttributeView)it.next();
				removeFromOrderBy(attribute);
			}
		} else if (container instanceof Entity){
			ArrayList forRemove = new ArrayList();
			Iterator it = orderByList.iterator();
			while(it.hasNext()){
				AttributeView attributeView = (AttributeView)it.next();
				if(attributeView.getReferencedAttribute() != null){
					Iterator contIt = container.getElementsCollection().iterator();
					while(contIt.hasNext()){
						Attribute attribute = (Attribute)contIt.next();
			    		if(attributeView.getReferencedAttribute() == attribute){
			    			forRemove.add(attributeView);
			    			break;
			    		}	    				
					}
				}		    	
			}
			it = forRemove.iterator();
			while(it.hasNext()){
				AttributeView attribute = (AttributeView)it.next();
				removeFromOrderBy(attribute);
			}
		}		
	}
	@Override
	public void remove(){
		Iterator it = ((LogicalDesign)getDesignPart()).getEntityViewSet().iterator();
		while(it.hasNext()){
	    	EntityView view = (EntityView)it.next();
    		view.clear(this);
		}
		it = getElementsCollection().iterator();
		while(it.hasNext()){
			AttributeView attribute = (AttributeView)it.next();
			getAttributeViewSet().remove(attribute);
		}
		ArrayList forDelete = new ArrayList();
		it = getAttributeViewSet().iterator();
		while(it.hasNext()){
			AttributeView attribute = (AttributeView)it.next();
			if(attribute.getView() == this){
				forDelete.add(attribute);
			}
		}
		it = forDelete.iterator();
		while(it.hasNext()){
			AttributeView attribute = (AttributeView)it.next();
			getAttributeViewSet().remove(attribute);
		attribute.getContainer().remove(attribute);
		}
		super.remove();
		// The affected object is set on the shared event constant before firing, so listeners can
		// read which view was removed.
		SetEvent.OBJECT_REMOVED.setAffected(this);
		((LogicalDesign)getDesignPart()).getEntityViewSet().fireChange(SetEvent.OBJECT_REMOVED);	
	}
	@Override
	public void changed(DesignObjectSet set, SetEvent event) {
		if(set instanceof StructuredTypeSet) {
			super.changed(set, event);			
		} else if (SetEvent.OBJECT_REMOVED.equals(event)) {
			if(event.getAffected() instanceof ContainerObject){
				((ContainerObject)event.getAffected()).removeContainerListener(this);
			}			
		}		
	}
	// if name or schema of a used object changed, the SQL of this view and of views using it becomes invalid
	@Override
	public void changed(DesignObject object, ObjectChangeEvent event) {
		// The superclass sees every event first; only removals, renames and schema changes go on
		// to affect SQL validity.
		super.changed(object, event);
		boolean containsObject = false;
		if(event.isType(ObjectChangeEvent.OBJECT_REMOVED) || event.isType(ObjectChangeEvent.NAME_CHANGED) ||
				event.isType(ObjectChangeEvent.SCHEMA_CHANGED)){
			// A match on the object's ID among the view's SQL names is checked first, before any
			// type-specific search.
			if(sqlNameExists(object.getObjectID())){
				containsObject = true;
			} else {
				if(object instanceof ContainerObject){
					if(sqlNameExists(object.getObjectID()))
						containsObject = true;
				} else if (object instanceof Attribute) {
					// An attribute counts if some column references it directly.
					Iterator it = getElementsCollection().iterator();
					while(it.hasNext()){
						AttributeView colView = (AttributeView)it.next();
						if(colView.getReferencedColumn() != null){
							if(colView.getReferencedColumn() == object){
								containsObject = true;
								break;
							}
						}
					}				
				} else if (object instanceof AttributeView) {
					Iterator it = getElementsCollection().iterator();
					while(it.hasNext()){
						AttributeView colView = (AttributeView)it.next();
						// A column counts if it is the changed column itself or references it as
						// its column view.
						if(colView == object || colView.getReferencedColumnView() == object){
							containsObject = true;
							break;
						}
					}				
				}
			}
			if(containsObject){
				// Validity becomes the inverse of isSQLNamesChanged(); only a resulting invalid
				// state cascades to dependent views.
				setValidSQL(!isSQLNamesChanged());
				if(!isValidSQL()){
				    invalidateLinkedViews();
				}
			}
		}
	}
	
	/**
	 * Recursively invalidates each still-valid view whose SQL names include this view's ID. Only
	 * valid views are visited, and each is marked invalid before recursing, so a cycle of views
	 * terminates. For example, if A is used by B and B by C, invalidating A marks B, then C.
	 */
	protected void invalidateLinkedViews() {
		Iterator it = ((LogicalDesign)getDesignPart()).getEntityViewSet().iterator();		
		while(it.hasNext()) {
			EntityView entityView = (EntityView)it.next();
			if(entityView != null) {
				if(entityView.isValidSQL()){
					if(entityView.sqlNameExists(getObjectID())){
						entityView.setValidSQL(false);	
						entityView.invalidateLinkedViews();
					}
				} 
			}
		}		
	}	
	@Override
	public void copy(DesignObject desObject) throws IOException{ 
		copy(desObject,null,false);
	}
	@Override
	public void copy(DesignObject desObject, Map copyMap, boolean remoteObject) throws IOException {
		EntityView view = (EntityView)desObject;
		super.copy(view);
		view.setWhere(getWhere());
		view.setGroupBy(getGroupBy());
		view.setHaving(getHaving());
		view.setUserDefined(getUserDefined());
		// The user-defined SQL is requested for the target's name, not this view's name.
		view.setUserDefinedSQL(getUserDefinedSQL(view.getName()));
		view.setBasedOnStructuredType(getBasedOnStructuredType());
		Iterator it = getContainerMap().keySet().iterator();
		while(it.hasNext()){
			String alias = (String)it.next();
			String cID = getContainerID(alias);
			view.addToContainers(cID, alias);
		}
		it = getOrderByMap().keySet().iterator();
		while(it.hasNext()){
			String id = (String)it.next();
			// Each order-by column is copied into a new AttributeView bound to the target. An ID
			// with no matching column is printed and skipped.
			AttributeView attribute = (AttributeView)getObjectByID(orderByList, id);
			if(attribute != null){
				AttributeView col = new AttributeView(getDesignPart());
				attribute.copy(col);
				col.setView(view);
				view.addToOrderBy(col, (String)getOrderByMap().get(id));
			} else {
				System.out.println("EntityView.copy: Unable to find AttributeView: " + id);
			}
		}
		// When isBST() is true, columns are not copied at all.
		if(!isBST()){
			if(remoteObject){
				ContainedObject[] columns = view.getElements();
				// For remote copies, target columns that point to a remote ID missing from this
				// view are removed. The loop walks backwards because removal shrinks the element
				// list.
				for(int i = columns.length - 1; i >= 0; i--){
					ContainedObject column = columns[i];
					String rcID = column.getRemoteObjectID();
					if(!"".equalsIgnoreCase(rcID)){
						ContainedObject rc = getElementByID(rcID);
						if(rc == null)
							column.remove();					
					}
				}
			}
			// Columns are rebuilt from scratch, so the target ends with one copy per column of
			// this view.
			view.getElementsCollection().clear();
			ContainedObject[] cos = getElements();		
			for(int i = 0; i < cos.length; i++){
				AttributeView old = (AttributeView)cos[i];
				AttributeView col = new AttributeView(getDesignPart());
				// A remote copy keeps its origin. A column that is already remote passes on its
				// remote ID R; otherwise the copy points to the source column's own ID.
				if(remoteObject){
					if(old.isRemoteObject())
						col.setRemoteObjectID(old.getRemoteObjectID());
					else
						col.setRemoteObjectID(old.getObjectID());
				}
				old.copy(col);
				col.setView(view);
				col.setContainer(view);
				view.add(col);
			}
		}
		
	}
	@Override
	public void updateElements(List telems) {
		for(int i = 0; i < telems.size(); i++){
			TypeElement te = (TypeElement)telems.get(i);
			AttributeView attribute = (AttributeView)getElementByStructAttributeID(te.getObjectID());
			if(attribute == null){
				attribute = new AttributeView(getDesignPart());
				attribute.setName(te.getName());
				attribute.setStructAttributeID(te.getObjectID());
				addAttribute(attribute);
			}			
			copyTEToAttribute(te, attribute);
		}		
	}

	private void copyTEToAttribute(TypeElement te, AttributeView attribute) {
		attribute.setName(te.getName());
		attribute.setDataType(te.getDataType());
		attribute.setReference(te.isReference());
		// The structured type is set only when the element's type is a StructuredType; otherwise
		// it is cleared.
		if(te.getType() instanceof StructuredType){
			attribute.setStructuredType((StructuredType)te.getType());
		} else {
			attribute.setStructuredType(null);
		}
	}

	/**
	 * Sets design and container before add, so the column arrives already bound to this view.
	 */
	public void addAttribute(AttributeView attribute) {
		attribute.setDesign(getDesign());
		attribute.setContainer(this);
		add(attribute);
	}
	/**
	 * Returns an empty list unless isBST() is true; otherwise returns the columns flagged as
	 * references, in element order.
	 */
	public List getRefColumns(){
		List list = new ArrayList();
		if(isBST()){
			ContainedObject[] attributes = getElements();
			for(int i = 0; i < attributes.length; i++){
				AttributeView col = (AttributeView)attributes[i];
				if(col.isReference())
					list.add(col);
			}
		}
		return list;
	}
	public String getViewType() {
		return viewType;
	}
	@Override
	public String getObjectTypeName() {
		return TYPE_VIEW;
	}
	public void setViewType(String viewType) {
		this.viewType = viewType;
	}
	@Override
	public AbstractViewElement createViewElement(DesignPart designPart) {
		return new AttributeView(designPart);
	}
	@Override
	public DesignObjectSet getTableSet() {
		return getEntitySet();
	}

	@Override
	public String getFCObjectType() {
		return "Logical View";
	}
	public List getEditableFonts() {
		return editableFonts;
	}
	/**
	 * Case-insensitive match on font type; a null type throws on equalsIgnoreCase.
	 */
	public FontObject getFontObject(String type) {
		Iterator it = editableFonts.iterator();
		while(it.hasNext()){
			FontObject next = (FontObject)it.next();
			if(type.equalsIgnoreCase(next.getType()))
				return next;
		}		
		return null;
	}
	@Override
	public String getStorageName() {
		// Builds <storage path>/view/<object ID>.xml and canonicalises it; for example, path p and
		// ID E1 give the canonical form of p/view/E1.xml. Returns null if canonicalisation throws
		// IOException.
		try {
			return new File(getDesignPart().getStoragePath(),"view" + File.separatorChar + getObjectID() + ".xml").getCanonicalPath();
		}
		catch(IOException e) {
			return null;
		}
	}

	@Override
	protected KeyObjectSet createKeySet() {
		return new CandidateKeySet(getDesignPart());
	}
	
	@Override
	public KeyObject[] getKeyArrayPrototype() {
		return Entity.KEY_PROTOTYPE;
	}
	
	@Override
	public KeyObject createKeyObject(String id) {
		return createCandidateKey(id);
	}
	
	/**
	 * Each key created here is marked unique and is bound to this view before being added.
	 */
	public CandidateKey createCandidateKey(String id){
		CandidateKey key = new CandidateKey(getDesignPart());
		key.setObjectID(id);
		key.setDesign(getDesign());
		key.setContainerObject(this);
		key.setUnique(true);
		add(key);
		return key;
	}
}
