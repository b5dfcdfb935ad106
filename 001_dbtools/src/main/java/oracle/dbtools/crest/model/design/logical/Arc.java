/*
 * Models an arc, a group of relations hanging off one entity in a logical design, keeping the arc,
 * its relations and the entity linked in both directions. Relations join through addRelation,
 * which registers the arc as their listener, so a relation's removal event reaches changed and can
 * dissolve the whole arc. The static helpers resolve another arc's relations into this arc's
 * design, either rewriting the relation list or only testing whether it already matches, and
 * addToAllDPVs pushes the arc onto every diagram view of its entity.
 */
package oracle.dbtools.crest.model.design.logical;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.logical.TVEntity;

public class Arc extends ContainerObject implements ObjectListener {
	private Entity entity; 
	private List relations = new ArrayList();
	private int sizeIndex;
	
	public Arc(DesignPart designPart) {
		super(designPart);
	}
	
	/**
	 * The arcExists check stops the entity from registering this arc twice when setEntity is
	 * called again or the entity links back.
	 */
	public void setEntity(Entity entity) {
		this.entity = entity; 
		if (this.entity != null && !this.entity.arcExists(this)) 
			this.entity.addArc(this);
	}
	public Entity getEntity() {
		return entity;
	}

	/**
	 * A duplicate is ignored, so a relation gets this arc as listener and back-link only once.
	 */
	public void addRelation(Relation relation) {
		if (!relations.contains(relation)) {
			relations.add(relation);
			relation.addObjectListener(this);
			relation.setArc(this);
		}
	}
	
	/**
	 * Also clears the relation's back-link, so it no longer points at this arc.
	 */
	public void removeRelation(Relation relation) {
		relations.remove(relation);
		relation.removeObjectListener(this);
		relation.setArc(null);
	}
	
	public void clearRelations() {
		relations.clear();
	}
	
	/**
	 * Returns the live list, so callers' changes bypass the listener and back-link bookkeeping.
	 */
	public List getRelations() {
		return relations;
	}

	public boolean containsRelation(Relation relation) {
		return relations.contains(relation);
	}

	
	public String getObjectTypeName() {
		return TYPE_NAME;
	}

	public boolean isDesignLevelAccessibleObject() {
		return true;
	}

	public String getIDPrefix() {
		return "Arc";
	}
	
	public int getSizeIndex() {
		return sizeIndex;
	}
	
	public void setSizeIndex(int sizeIndex) {
		this.sizeIndex = sizeIndex;
	}
	
	/**
	 * Example: with three relations, one removal leaves two and the arc stays; a second leaves
	 * one, and the arc removes itself, detaching that last relation too.
	 */
	public void changed(DesignObject object, ObjectChangeEvent event) {
		if (object instanceof Relation) {
			if (event == ObjectChangeEvent.OBJECT_REMOVED) {
				removeRelation((Relation)object);
				// an arc with fewer than two relations is meaningless, so drop it
				if (this.relations.size() <= 1) {
					this.remove();
				} 
			}
		}
	} 
	
	
	public void remove() {
	    // The list is copied first because removeRelation shrinks it while the loop runs.
	    Object[] rels = this.relations.toArray();
	    for (int i = rels.length - 1; i >= 0; i--) {
	        Relation relation = (Relation)rels[i];
	        removeRelation(relation);
	    }
	    
	    super.remove();
	}
	
	public boolean shouldBeEngineered() {
		return false;
	}

	protected void clearStructure() {
	}

	/**
	 * Arcs hold no contained objects, so these hooks return null or do nothing.
	 */
	public ContainedObject createContainedObject(String id) {
		return null;
	}

	public DesignObjectSet getContainedSet() {
		return null;
	}

	protected void updateStructure() {
	}

	/**
	 * Resolves to "arc/<id>.xml" under the design part's storage path, or null if the canonical
	 * path cannot be built.
	 */
	public String getStorageName() {
		try {
			return new File(getDesignPart().getStoragePath(), "arc" + File.separatorChar + this.getObjectID() + ".xml").getCanonicalPath();
		} catch (IOException e){
			return null;
		}
	}
	
	public void copy(DesignObject desObject, Map copyMap, boolean remoteObject) throws IOException {
		super.copy(desObject);
		
		if (desObject instanceof Arc) {
			Arc arc = (Arc)desObject;
			synchronizeReationships(this, arc, copyMap, remoteObject);
		}
	}
	
	// Maps the source arc's relations onto their counterparts in the target arc's design
	// and removes relations from the target that have no counterpart.
	public static void synchronizeReationships(Arc source, Arc arc, Map copyMap, boolean remoteObject) {
		// Runs only for a remote arc or object, or when a copy map is given; otherwise the
		// target's relations stay untouched.
		if (arc.isRemoteObject() || remoteObject || copyMap != null) {
			// Snapshot of the target's relations before any are added, used afterwards to drop
			// those left unmatched.
			Object[] oldFkeys = arc.getRelations().toArray();
			List newFkeys = new ArrayList();
			
			for (Iterator it = source.getRelations().iterator(); it.hasNext();) {
				Relation fk = (Relation)it.next();
				Relation newfk = null;
				if (copyMap != null)
					newfk = (Relation)copyMap.get(fk.getObjectID());
				// The copy map wins; the remote-ID lookup in the target design is only a fallback,
				// and unresolved relations are skipped.
				if (newfk == null && (remoteObject || arc.isRemoteObject())) 
					newfk = (Relation)((LogicalDesign)arc.getDesignPart()).getRelationSet().getObjectByRemoteObjectID(fk.getObjectID());
				
				if (newfk != null) {
					arc.addRelation(newfk);
					newFkeys.add(newfk);
				}
			}
			
			for (int i = 0; i < oldFkeys.length; i++) {
				if (!newFkeys.contains(oldFkeys[i])) {
					arc.removeRelation((Relation)oldFkeys[i]);
				}
			}
		}
	}
	
	public static boolean isMatchingRelationships(Arc source, Arc arc, Map copyMap) {
		if (source.getRelations().size() != arc.getRelations().size()) {
			return false;
		}
		
		Object[] oldFkeys = arc.getRelations().toArray();
		List newFkeys = new ArrayList();
		
		for (Iterator it = source.getRelations().iterator(); it.hasNext();) {
			Relation fk = (Relation)it.next();
			Relation newfk = null;
			if (copyMap != null)
				newfk = (Relation)copyMap.get(fk.getObjectID());
			if (newfk == null && arc.isRemoteObject()) 
				newfk = (Relation)((LogicalDesign)arc.getDesignPart()).getRelationSet().getObjectByRemoteObjectID(fk.getObjectID());
			// Local arcs look up by object ID, then by imported ID.
			if (newfk == null && !arc.isRemoteObject()) {
				newfk = (Relation)((LogicalDesign)arc.getDesignPart()).getRelationSet().getObjectByID(fk.getObjectID());
				if (newfk == null)
					newfk = (Relation)((LogicalDesign)arc.getDesignPart()).getRelationSet().getObjectByImportedID(fk.getObjectID());
			}				
			if (newfk != null) {
				newFkeys.add(newfk);
			}
		}
		
		// Example: source has two relations, one unresolved, so one resolved against two held
		// gives false.
		if (oldFkeys.length != newFkeys.size()) {
			return false;
		}
		
		for (int i = 0; i < oldFkeys.length; i++) {
			if (!newFkeys.contains(oldFkeys[i])) {
				return false;
			}
		}

		return true;
	}	

    /**
     * Without an entity there is no view to draw on; in each affected view only the entity's first
     * view receives the arc.
     */
    public void addToAllDPVs() {
        Entity ent = getEntity();
        if (ent == null)
            return;
        Collection targetDPVs = ent.getAffectedDPVs();
        for (Iterator tit = targetDPVs.iterator(); tit.hasNext();) {
            DesignPartView dpv = (DesignPartView)tit.next();
            TVEntity tvent = (TVEntity)ent.getFirstViewForDPV(dpv);
            if (tvent != null) 
                tvent.addArc(this);
        }
    }

    public static final String TYPE_NAME = "Arc";


}
