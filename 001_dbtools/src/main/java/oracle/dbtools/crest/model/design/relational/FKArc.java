/*
 * Groups foreign keys (FKIndexAssociation) of one FKContainer and listens to each member, so
 * removing a member detaches it and removes the whole arc once one or none remain. Keys can be
 * recorded by ID first through addFKid and are resolved lazily by getFkeys once the design can
 * find them, so callers should read keys through getFkeys rather than the field. The static
 * helpers copy and compare arcs across designs, resolving source keys and the discriminator column
 * through an oidMap, remote object IDs, plain IDs or names.
 */
package oracle.dbtools.crest.model.design.relational;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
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

/**
 * FKArc is a container for related relational foreign keys (FKIndexAssociation-s).
 */
public class FKArc extends ContainerObject implements ObjectListener {

	private FKContainer table;
	/**
	 * Resolved member keys; addFkey keeps this list free of duplicates and keeps each member's
	 * back-reference and listener in step.
	 */
	private List fkeys;
	private int sizeIndex;
	/**
	 * IDs still waiting for their objects to appear in the design; an entry is dropped once
	 * updateFKs resolves it.
	 */
	private List fkIDs = new ArrayList();
	private boolean mandatory = false;
	private Column discriminatorColumn;
	/**
	 * When true, getColumnsInArc returns an empty list.
	 */
	private boolean reverse = false;

	public static final String TYPE_NAME = "FKArc";
	
	public FKArc(DesignPart par) {
		super(par);
		fkeys = new ArrayList();
	}

    public String getObjectTypeName()
    {
        return TYPE_NAME;
    }
    
    public String getIDPrefix() {
      return "FKArc";
    }
    
	public void changed(DesignObject object, ObjectChangeEvent event) {
		// Only the removal of a member key matters here. For example, an arc of two keys that
		// loses one is left with one, so the arc removes itself, and that detaches the last key
		// too.
		if (object instanceof FKIndexAssociation
				&& event == ObjectChangeEvent.OBJECT_REMOVED) {
			removeFkey((FKIndexAssociation) object);
			if (fkeys.size() <= 1) {
				remove();
			}
		}
	}

	public void remove() {
		// Iterates over an array snapshot, backwards, because removeFkey changes fkeys and the
		// list cannot be changed while it is being walked; keys are detached before the superclass
		// removes the arc.
		Object[] fks = fkeys.toArray();
		for(int i = fks.length-1; i >=0; i--) {
			FKIndexAssociation fkey = (FKIndexAssociation) fks[i];
			removeFkey(fkey);
		}
		super.remove();
	}

	public void showPropertyDialog() {
		
	}

	public boolean isDesignLevelAccessibleObject()
	{
		return true;
	}
	
	protected void clearStructure() {
	}

	public ContainedObject createContainedObject(String scopeId) {
		return null;
	}

	public DesignObjectSet getContainedSet() {
		return null;
	}

	protected void updateStructure() {
	}

	public FKContainer getTable() {
		return table;
	}

	public void setTable(FKContainer owtb) {
		table = owtb;
		// Registers with the new container only once, using arcExists; passing null just clears
		// the field and leaves any earlier container's registration in place.
		if (table != null) {
			if (!table.arcExists(this)) {
				table.addArc(this);
			}
		}
	}

	public List getFkeys() {
		// Resolves pending IDs first; any ID still unknown stays pending and is retried on the
		// next call.
		if (fkIDs.size() > 0) {
			updateFKs();
		}
		return fkeys;
	}

	public boolean containsFKey(FKIndexAssociation fki) {
		return fkeys.contains(fki);
	}

	public void addFkey(FKIndexAssociation fki) {
		// Calling this twice has no further effect; it subscribes the arc and sets the key's
		// back-reference so that changed will hear of the key's removal.
		if (!fkeys.contains(fki)) {
			fkeys.add(fki);
			fki.addObjectListener(this);
			fki.setArc(this);
		}
	}

	public void removeFkey(FKIndexAssociation fki) {
		// There is no membership check, so the key is unsubscribed and its arc reference cleared
		// even if it was not in this arc.
		fkeys.remove(fki);
		fki.removeObjectListener(this);
		fki.setArc((FKArc) null);
	}

	public void clearFkeys() {
		// Only empties the list; unlike removeFkey it leaves listeners and the keys' arc
		// references as they are.
		fkeys.clear();
	}

	public int getSizeIndex() {
		return sizeIndex;
	}

	public void setSizeIndex(int sizeIndex) {
		this.sizeIndex = sizeIndex;
	}

	public void addFKid(String fkID) {
		if (!fkIDs.contains(fkID)) {
			fkIDs.add(fkID);
		}
	}

	private void updateFKs() {
	    // Walks backwards so that remove(i) shifts only entries already visited. For example, with
	    // IDs [a,b,c] and only b found: c stays, b is added and dropped, leaving [a,c].
	    for(int i = fkIDs.size()-1; i >=0; i--){
	        String id = (String) fkIDs.get(i); 
			FKIndexAssociation fki = (FKIndexAssociation) getDesign().getDesignObject(
					id);
			if (fki != null) {
				addFkey(fki);
				fkIDs.remove(i);
			}
		}
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean newmandatory) {
		if (mandatory != newmandatory) {
			mandatory = newmandatory;
		}
	}

	public String getStorageName() throws IOException
	{
		if (storageName == null)
		{
			// Computed once and cached as arc/<objectID>.xml under the design part's storage path.
			storageName = new File(getDesignPart().getStoragePath(), "arc/" + getObjectID() + ".xml").getCanonicalPath();
		}
		return storageName;
	}

	public Column getDiscriminatorColumn() {
		return discriminatorColumn;
	}

	public void setDiscriminatorColumn(Column discriminatorColumn) {
		this.discriminatorColumn = discriminatorColumn;
	}

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	  public void showArcInAllDPVs() {
	  }
	  
	  public void copy(DesignObject dstObject) throws IOException{
		  copy(dstObject,null,false);
	  }
	    
	  public void copy(DesignObject dstObject, Map oidMap) throws IOException{
		  copy(dstObject,oidMap,false);
	  }
	  
    public void copy(DesignObject dstObject, Map oidMap, boolean doRemoteSync) throws IOException{
        super.copy(dstObject);
        // Copies nothing arc-specific unless the target is an FKArc; foreign keys are synchronized
        // before the discriminator column.
        if (dstObject instanceof FKArc) {
            FKArc copyObject = (FKArc)dstObject;
            copyObject.setMandatory(isMandatory());
            copyObject.setReverse(isReverse());
            synchronizeForeignKeys(this, copyObject,oidMap,doRemoteSync);
            synchronizeDiscriminatorColumn(this,copyObject,oidMap);
        }
    }
	  
    /*
     * Synchronize the discriminator column of two arcs.
     */
    public static void synchronizeDiscriminatorColumn(FKArc source, FKArc arc, Map oidMap) {
        // View arcs are skipped. The lookup tries the remote ID (only for a remote table), then
        // oidMap, then the same object ID, then the name; if nothing resolves, or the source has
        // no column, the target keeps its current column.
        if (!arc.isViewArc()) {
            /* copy discriminator column settings */
            FKContainer nt = arc.getTable();
            Column col = source.getDiscriminatorColumn();
            if (col != null && nt != null) {
                Column dcol = null;
                if (nt.isRemoteObject()) {
                    dcol = (Column) nt.getElementByRemoteObjectID(col.getObjectID());
                }
                if (dcol == null && oidMap != null) {
                    dcol = (Column) oidMap.get(col.getObjectID());
                }
                if (dcol == null) {
                    dcol = (Column) nt.getElementByID(col.getObjectID());
                }
                if (dcol == null) {
                    dcol = (Column) nt.getElementByName(col.getName());
                }
    
                if (dcol != null) {
                    arc.setDiscriminatorColumn(dcol);
                }
            }
        }
    }
    
	  public static boolean isMatchingDiscriminatorColumn(FKArc source, FKArc arc, Map oidMap) {
		  if (arc.isViewArc()) {
			  return false;
		  }
		  boolean isMatch = true;
		  FKContainer nt = arc.getTable();
		  Column col = source.getDiscriminatorColumn();
		  Column tcol = arc.getDiscriminatorColumn();
		  Column dcol = null;
		  // If the target table or target column is missing, the result depends only on the
		  // source: a null source column matches, so a source without a column matches any target
		  // column.
		  if (col != null && tcol != null && nt != null) {
			  if (nt.isRemoteObject()) {
				  dcol = (Column) nt.getElementByRemoteObjectID(col.getObjectID());
			  }
			  if (dcol == null && oidMap != null) {
				  dcol = (Column) oidMap.get(col.getObjectID());
			  }
			  if (dcol == null) {
				  dcol = (Column) nt.getElementByID(col.getObjectID());
			  }
			  if (dcol == null) {
				  dcol = (Column) nt.getElementByName(col.getName());
			  }
		  
			  // A match needs the resolved column to be the very object the target already holds,
			  // not just an equal one.
			  if (dcol != null && dcol == tcol) {}
			  else {
				  return false;
			  }
		  } else {
			  if (col != null) {
				  return false;
			  }
		  }
		  return isMatch;
	  }
	  
	  /**
	   * Synchronizes the foreign key lists.
	   * @param source arc to get the data from
	   * @param arc arc to synchronize with source
	   * @param oidMap if supplied look for objects at the oidMap, too.
	   * @param doRemoteSync if true tries resolving using <code>getObjectByRemoteObjectID</code>
	   */
	  public static void synchronizeForeignKeys(FKArc source, FKArc arc, Map oidMap, boolean doRemoteSync) {
		//-- synch foreign key list
		//-- remote objects need direct access to global object store
		if (arc.isRemoteObject() || doRemoteSync || oidMap!=null){
          // Runs only for a remote target, on request, or when an oidMap is given; otherwise the
          // target's list is left untouched.
          Object[] oldFkeys = arc.getFkeys().toArray();
          List newFkeys = new ArrayList();
          //-- for all fks that need to be added
          for(Iterator it = source.getFkeys().iterator();it.hasNext();){
              FKIndexAssociation fk = (FKIndexAssociation) it.next();
              FKIndexAssociation newfk = null;
              if (oidMap != null) {
                  newfk = (FKIndexAssociation) oidMap.get(fk.getObjectID());
              }
              if (newfk == null && (doRemoteSync || arc.isRemoteObject())) {
                  newfk = (FKIndexAssociation)((RelationalDesign)arc.getDesignPart()).getFKIndexAssociationSet().getObjectByRemoteObjectID(fk.getObjectID());
              }
              // Source keys that cannot be resolved are skipped without error.
              if (newfk!=null){
                  arc.addFkey(newfk);
                  newFkeys.add(newfk);
              }
          }//end for
          //-- for all fks that need to be removed
          for (int i=0;i<oldFkeys.length;i++){
              // The old keys were captured before the additions, so after this loop the target
              // holds exactly the resolved source keys.
              if (!newFkeys.contains(oldFkeys[i])){
                  arc.removeFkey((FKIndexAssociation)oldFkeys[i]);
              }
          }//end for
      }
	}
	  
	  public static boolean isMatchingForeignKeys(FKArc source, FKArc arc, Map oidMap) {
		 //-- immediately know there is no matching:
		 if (source.getFkeys().size() != arc.getFkeys().size()) {
			 return false;
		 }
		  
         Object[] oldFkeys = arc.getFkeys().toArray();
         List newFkeys = new ArrayList();
         //-- resolve the matching fks of the source
         for(Iterator it = source.getFkeys().iterator();it.hasNext();){
             FKIndexAssociation fk = (FKIndexAssociation) it.next();
             FKIndexAssociation newfk = null;
             if (oidMap != null) {
                 newfk = (FKIndexAssociation) oidMap.get(fk.getObjectID());
             }
             if (newfk == null && arc.isRemoteObject()) {
                 newfk = (FKIndexAssociation)((RelationalDesign)arc.getDesignPart()).getFKIndexAssociationSet().getObjectByRemoteObjectID(fk.getObjectID());
             }
             // Local targets are looked up by plain ID and then by imported ID, while remote
             // targets use only the remote ID.
             if (newfk == null && !arc.isRemoteObject()) {
                 newfk = (FKIndexAssociation)((RelationalDesign)arc.getDesignPart()).getFKIndexAssociationSet().getObjectByID(fk.getObjectID());
                 if (newfk == null) {
                     newfk = (FKIndexAssociation)((RelationalDesign)arc.getDesignPart()).getFKIndexAssociationSet().getObjectByImportedID(fk.getObjectID());
                 }
             }
             if (newfk!=null){
                 newFkeys.add(newfk);
             }
         }
         // Unresolved source keys shrink newFkeys; for example, 3 source keys with one unresolved
         // give 2 against 3, which is no match.
         if (oldFkeys.length != newFkeys.size()) {
			 return false;
         }
		//-- for all fks 
         for (int i = 0; i < oldFkeys.length; i++) {
             if (!newFkeys.contains(oldFkeys[i])) {
            	 return false;
             }
         }
         return true;
	  }
	  

    @Override
    public Object translateIdToObject(String propertyName, String id) {
        // The property name is compared without regard to case; the remote-ID fallback casts the
        // design part to RelationalDesign, and other properties or unresolved IDs go to the
        // superclass.
        if ("fkeys".equalsIgnoreCase(propertyName)) {
            DesignObject fk = getDesign().getDesignObject(id);
            if (fk == null) {
                fk = ((RelationalDesign)getDesignPart()).getFKIndexAssociationSet().getObjectByRemoteObjectID(id);
            }
            if (fk != null) {
                return fk;
            }
        }
        return super.translateIdToObject(propertyName, id);
    }
    
    public boolean isViewArc() {
        // An arc counts as a view arc only while its container is a TableView.
        return table != null && (table instanceof TableView);  
    }

		public void addToAllDPVs() {
			
		}

    public List<FKElement> getColumnsInArc() {
        // A reverse or empty arc returns the shared immutable Collections.EMPTY_LIST, which
        // callers must not modify. Otherwise the local index elements are collected key by key,
        // and a column shared by two keys appears twice.
        if (!isReverse() && getFkeys().size() != 0) {
           List<FKElement> list = new ArrayList<FKElement>();
           for (Iterator itf = getFkeys().iterator(); itf.hasNext();) {
              FKIndexAssociation fk = (FKIndexAssociation) itf.next();
              for (Iterator it = fk.getLocalFKIndex().getElementsCollection().iterator(); it.hasNext();) {
                 FKElement column = (FKElement) it.next();
                 list.add(column);
             }
           }
           return list;
        }
        return Collections.EMPTY_LIST;
     }
}
