/*
 * Tracks whether a key is primary, unique, OID or foreign, and keeps its columns and its top-level
 * container in step. setPK and setUnique move a key between primary and unique states: turning one
 * key into the primary demotes the container's previous primary key to unique, and clearing the
 * primary flag turns the key unique again. Primary status is read from the container's recorded
 * primary key, with the transient isPK_temp flag as an override for keys the container does not
 * yet hold. Change events go out through fireChange unless backup is set.
 */
package oracle.dbtools.crest.model.design;

import java.io.IOException;
import java.util.Iterator;

import oracle.dbtools.crest.model.Constants;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.SubsetCO;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.undo.relational.memento.Memento;

public abstract class KeyObject extends SubsetCO implements Constants {

    protected boolean unique = false;

    private FKIndexAssociation fkassociation = null;
    
    private boolean oidKey = false;
    
    /**
     * Marks the key as primary even when the container does not list it; setUnique always clears
     * it, so unique and primary never stay set together through that path.
     */
    private transient boolean isPK_temp;

    public KeyObject (DesignPart designPart) {
        super(designPart);
        isPK_temp = false;
    }

    /**
     * Returns true if the index is a surrogate key index, otherwise returns false.
     * It is a surrogate index if any of its index column is a surrogate key column.
     */
    public abstract boolean isSurrogateKey();

    public abstract ContainedObject[] getColumns();

    public abstract Memento getIndexMemento();
    
    public abstract void synchronizeMarkedGenerate(boolean markedGenerate);
    
    public abstract String getColumnSortOrder(Object column);
    
    public abstract String getIndexState();

    public abstract void setColumnSortOrder(Object column, String sortOrder);

    /**
     * A key with no columns is never a valid primary key, and any one column that allows nulls
     * disqualifies it.
     */
    public boolean isValidPK() {
      ContainedObject[] elements = getElements();
      if(elements.length ==0) {
        return false;
      }
      boolean result = true;
      for(int i=0; i<elements.length; i++) {
        if(elements[i].getNullsAllowed()) {
          result = false;
          break;
        }
      }
      return result;
    }

    /**
     * Does nothing on an empty key, since there are no columns to change.
     */
    public void makeValidPKIfNotEmpty() {
      ContainedObject[] elements = getElements();
      for(int i=0; i<elements.length; i++) {
        elements[i].setNullsAllowed(false);
      }
    }


    /**
     * Acts only on a real change, so repeated calls fire no duplicate events; each column's own
     * unique flag is set to match the key's.
     */
    public void setUnique(boolean b) {
      if(unique != b) {
        unique = b;
        isPK_temp = false;
        setColumnsState(b);
        ObjectChangeEvent event = null;
        if(b) {
          event = ObjectChangeEvent.KEY_CHANGED_TO_UNIQUE;
        } else {
          event = ObjectChangeEvent.KEY_CHANGED_NO_UNIQUE;
        }
        if(!backup) {
          fireChange(event);
        }
      }
    }


    public boolean isUnique() {
        return unique;
    }
    
    public void makePK() {
      setPK(true);
      makeValidPKIfNotEmpty();
    }

    public void setColumnsState(boolean state) {
      ContainedObject[] elements = getElements();
      for(int i=0; i<elements.length; i++) {
        if(elements[i].isUnique() != state) {
          elements[i].setUnique(state);
        }
      }
    }



    public void setPK(boolean p_pk) {
      boolean waspk = isPK();
      if((!waspk) && (!p_pk)) {
        return;
      }
      // No change in state, but a key that stays primary is registered with the container again,
      // so the container points at this key.
      if(waspk == p_pk) { 
        if(p_pk) {
          ((ContainerWithKeyObject)this.getTopLevelContainer()).setPK(this);
        }
        return;
      }
      if(p_pk) {
        // A primary key cannot also be unique: KEY_CHANGED_NO_UNIQUE fires here, before the
        // primary-key event.
        if(isUnique()) {
          setUnique(false); // fire change to unique
        }
      }
      if(this.getTopLevelContainer() != null) {
        KeyObject key = null;
        if(p_pk) {
          key = this;
        }
        KeyObject oldkey = ((ContainerWithKeyObject)this.getTopLevelContainer()).getPK();
        ObjectChangeEvent event = null;
        boolean belongsToContainer = ((ContainerWithKeyObject)this.getTopLevelContainer()).hasKey(this);
        // Example: unique key K becomes primary while P is the container's primary key. P fires
        // PK_REMOVED and becomes unique, K is recorded as the container's key, its columns stop
        // allowing nulls, and KEY_CHANGED_TO_PK fires.
        if(p_pk) {
          if(oldkey != null) {
            if(oldkey != key && p_pk) {
              oldkey.firePKRemoved();
              oldkey.isPK_temp = false;
            }
          }
          if(belongsToContainer) {
            ((ContainerWithKeyObject)this.getTopLevelContainer()).setPK(key);
            isPK_temp = true;
            makeValidPKIfNotEmpty();
            event = ObjectChangeEvent.KEY_CHANGED_TO_PK;
          } else {
            isPK_temp = true;
            makeValidPKIfNotEmpty();
          }
        } else {
          isPK_temp = false;
          if(waspk && belongsToContainer) {
            ((ContainerWithKeyObject)this.getTopLevelContainer()).setPK(null);
          }
          event = ObjectChangeEvent.KEY_CHANGED_NO_PK;
        }
        if(event != null) {
          if(!backup) {
            fireChange(event);
          }
        }
        // A key that stops being primary turns unique again, so it still constrains its columns.
        if(!p_pk && !isUnique()) {
          setUnique(true); // fire change to unique
        }
      }
    }



    /**
     * Called on the old primary key when another key takes its place; it always ends up unique.
     */
    public void firePKRemoved() {
      ObjectChangeEvent event = ObjectChangeEvent.PK_REMOVED;
      fireChange(event);
      setUnique(true); // fire change to unique
    }



    public boolean isPK() {
        // Without a top-level container a key is never primary.
        if (this.getTopLevelContainer() != null) {
            if(isPK_temp) {
              return true;
            }
            ContainerWithKeyObject cont =
                (ContainerWithKeyObject) this.getTopLevelContainer();
            KeyObject pkey = cont.getPK();
            if (pkey != null && cont.hasKey(this)) {
                if (this == pkey) {
                    return true;
                }
                // Matching by object ID also counts a different instance with the same ID as the
                // container's primary key.
                String phObjectID =pkey.getObjectID();
                if (phObjectID != null && phObjectID.equals(this.getObjectID())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFK() {
      return getFKAssociation() != null;
    }

    public FKIndexAssociation getFKAssociation() {
      return fkassociation;
    }

    public void setFKAssociation(FKIndexAssociation newFKAssociation) {
      fkassociation = newFKAssociation;
    }

    /**
     * The key also drops itself from its container after the base removal.
     */
    public void remove() {
      super.remove();
      if(this.getContainerWithKeyObject() != null) {
        this.getContainerWithKeyObject().remove(this);
      }
    }



    public ContainerWithKeyObject getContainerWithKeyObject() {
      return (ContainerWithKeyObject)this.getTopLevelContainer();
    }



    public boolean isReadOnly() {
        if( (getContainerWithKeyObject() != null
          && getContainerWithKeyObject().isReadOnly())) {
          return true;
        }
        return super.isReadOnly();
    }


    
    public boolean isOidKey() {
      return oidKey;
    }
    
    
    
    public void setOidKey(boolean newOidKey) {
      oidKey = newOidKey;
    }
    
    /**
     * We don't need to connect ids 
     * @param other ModelIDObject to connect localID
     */    
    protected void assignLocalID(ModelIDObject other) {
    }
    
    /**
     * Only a true value spreads to the container; clearing this key's flag leaves the container
     * dirty.
     */
    public void setDirty(boolean b) {
      super.setDirty(b);
      if(b && getContainerObject() != null) {
        getContainerObject().setDirty(b);
      }
    }
    
    /**
     * Copies onto desObject rather than from it. The target's columns are rebuilt from its own
     * container: each source column is found there by ID, then by name, and a column found neither
     * way is left out.
     */
    public void copy(DesignObject desObject) throws IOException {
      super.copy(desObject);
      KeyObject key = (KeyObject)desObject;
      key.setOidKey(this.isOidKey());
      ContainerWithKeyObject cont = key.getContainerWithKeyObject();
      key.getElementsCollection().clear();
      Iterator it = this.getElementsCollection().iterator();
      while (it.hasNext()) {
        ContainedObject co = (ContainedObject)it.next();
        ContainedObject co_new = cont.getElementByID(co.getObjectID());
        if(co_new == null) {
          co_new = cont.getElementByName(co.getName());
        }
        if(co_new != null) {
          key.add(co_new);
        }
      }
    }

    public void setObjectID(String id) {
        String oldID = this.getObjectID();
        super.setObjectID(id);
        ContainerObject container = getContainerWithKeyObject();
        // The first ID a key gets is entered in the container's local ID map; a later change to a
        // different non-null ID updates that entry instead, and a null or unchanged ID leaves the
        // map alone.
        if(container != null && oldID == null) {
          container.putInLocalIDMap(id, this);
        }
        if((container != null) && (id != null) && (oldID != null) && (id.equals(oldID) == false)) {
          container.updateLocalObjectId(oldID,id);
        }
    }

    /**
     * Joins the names formatted by the storage design with ", ", so columns A and B give "A, B"
     * and a key without columns gives an empty string.
     */
    public String getColumnsAsString(StorageDesign storageDesign) {
      ContainedObject[] columns = getColumns();
      StringBuffer result = new StringBuffer();
      boolean b = false;
      for(int i=0; i<columns.length; i++) {
        if(b) {
         result.append(", ");
        } else {
          b = true;
        }
        String name = storageDesign.getFormatedName(columns[i]);
        result.append(name);
      }
      return result.toString();
    }
    
    public void setIndexState(final String state) {
    }
  
    public String getIndexExpression() {
        return ""; //$NON-NLS-1$
    }
    
    public void setIndexExpression(String indexexpression) {
    }

}
