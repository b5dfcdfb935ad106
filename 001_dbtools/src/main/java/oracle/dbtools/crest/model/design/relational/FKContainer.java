/*
 * Base class for relational containers that own foreign keys. It keeps four kinds of related
 * state: foreign key arcs, SQL name references, implied joins and implied foreign keys. Arcs are
 * added without duplicates, registered for object events and renumbered by position. SQL name
 * references are resolved against the relational design's tables or views, and can later be
 * checked for deletion, renaming or schema change. copyForeignKeys rebuilds this container's
 * foreign keys on a target container, using a map from source object IDs to their copies.
 * Subclasses supply the column, key and SQL handling through the abstract methods.
 */
package oracle.dbtools.crest.model.design.relational;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.logical.LogicalDesign;
import oracle.dbtools.crest.swingui.editor.viewbuilder.SQLNameHelper;

public abstract class FKContainer extends ContainerWithKeyObject {

	/**
	 * Raw list of FKArc objects; the order matters because updateArcSizeIndexes derives each arc's
	 * size index from its position.
	 */
	protected List arcs;

	/**
	 * Explicit foreign keys compared against implied joins in removeFK_DuplicatingJoins.
	 */
	protected List<FKIndexAssociation> fkList = new ArrayList<FKIndexAssociation>();

    protected List<ImpliedForeignKey> ifkList = new ArrayList<ImpliedForeignKey>();

	public FKContainer(DesignPart designPart) {
		super(designPart);
		arcs = new ArrayList();
	}

	public abstract String getAbbreviation();

	public abstract FKElement getFKColumn(FKIndexAssociation fkey,
			FKElement column);

	public abstract FKElement getColumnForDelegate(FKIndexAssociation fkey,
			FKElement column);

	public abstract FKElement createColumnFK(FKElement column,
			FKIndexAssociation fkey);

	public abstract Column createRefToStructuredType(StructuredType type,
			FKIndexAssociation fkey);

	public abstract List<FKIndexAssociation> getFKAssociationsList();

	public abstract void addRecreateFKAssociation(FKIndexAssociation fk);

	public abstract FKIndexAssociation[] getFKAssociations();

	public abstract KeyObject createIndexFK(FKIndexAssociation fkey);

	public abstract FKElement[] getAllFKColumns(FKIndexAssociation fkey);

	public abstract void removeFKAssociationFromList(FKIndexAssociation fkey);

	public abstract List getColumnsDependinOn(FKIndexAssociation fkey);

	public abstract List getPK_UKList();

	public abstract FKIndexAssociation addFK(KeyObject remoteKey);

	/**
	 * Null until getImpliedFKeys first creates it, so code touching the field directly must allow
	 * for null.
	 */
	private List<Join> impliedFKeys = null;

	/**
	 * Duplicates, judged by arcExists, are ignored; a new arc is bound to this table, gets this
	 * container as listener, and every arc is then renumbered.
	 */
	public void addArc(FKArc arc) {
		if (arcExists(arc))
			return;
		arcs.add(arc);
		arc.setTable(this);
		arc.addObjectListener(this);
		updateArcSizeIndexes();
	}

	/**
	 * An arc counts as existing if it is the same object, or if a stored arc has the same
	 * non-empty set of foreign keys in any order. For example, stored {A,B} matches new {B,A}; an
	 * arc with no keys only matches itself.
	 */
	public boolean arcExists(FKArc arc) {
		if (arcs.contains(arc))
			return true;
		for (Iterator it = arcs.iterator(); it.hasNext();) {
			FKArc nextArc = (FKArc) it.next();
			if (nextArc.getFkeys().size() > 0
					&& nextArc.getFkeys().size() == arc.getFkeys().size()
					&& nextArc.getFkeys().containsAll(arc.getFkeys()))
				return true;
		}
		return false;
	}

	/**
	 * Matches when any arc holds all given keys, so an arc with extra keys still matches; an empty
	 * list matches whenever at least one arc exists.
	 */
	public boolean arcExists(List fkeys) {
		for (Iterator it = arcs.iterator(); it.hasNext();) {
			FKArc nextArc = (FKArc) it.next();
			if (nextArc.getFkeys().containsAll(fkeys))
				return true;
		}
		return false;
	}

	public void removeArc(FKArc arc) {
		arcs.remove(arc);
		arc.removeObjectListener(this);
		updateArcSizeIndexes();
	}

	/**
	 * Works on a snapshot array, so the loop does not depend on whether arc.remove() changes the
	 * arcs list.
	 */
	public void deleteAllArcs() {
		Object[] allarcs = arcs.toArray();
		for (int i = allarcs.length - 1; i >= 0; i--) {
			FKArc arc = (FKArc) allarcs[i];
			arc.remove();
		}
	}

	public List getArcs() {
		return arcs;
	}

	/**
	 * Unlike removeArc, this neither unregisters this container as listener nor renumbers the
	 * arcs.
	 */
	public void clearArcs() {
		arcs.clear();
	}

	private final static int ARC_SIZE_INDEX = 20;

	private void updateArcSizeIndexes() {
		Object[] allarcs = arcs.toArray();
		for (int i = 0; i < allarcs.length; i++) {
			FKArc arc = (FKArc) allarcs[i];
			// Index is position plus one, times 20: the first arc gets 20 and the third gets 60.
			arc.setSizeIndex((i + 1) * ARC_SIZE_INDEX);
		}
	}

	public boolean inArc(FKIndexAssociation fkey) {
		for (Iterator it = arcs.iterator(); it.hasNext();) {
			FKArc arc = (FKArc) it.next();
			if (arc.containsFKey(fkey))
				return true;
		}
		return false;
	}

	public void showArcs(boolean newShowArcs) {
	}

	public List getAllFKeysEndingToTable() {
		// Assumes the design part is a RelationalDesign; any other design part fails the cast.
		return ((RelationalDesign) getDesignPart()).getFKIndexAssociationSet()
				.getFKeysEndingTo(this);
	}

	public String createFKColumnName(FKElement referencedColumn) {
		return referencedColumn.getName();
	}

	/**
	 * Returns the first other column in this container with a case-insensitive name match, a
	 * similar data type and no reference to extColumn, or null. The name matched is the given
	 * name, or extColumn's own name when the given name is null or empty. With inOneFKOnly,
	 * columns that are already foreign key columns are skipped.
	 */
	public FKElement getEquivelentColumn(FKElement extColumn, String name,
			boolean inOneFKOnly) {
		boolean simdt = true;

		for (Iterator it = this.getElementsCollection().iterator(); it
				.hasNext();) {
			FKElement col = (FKElement) it.next();
			if (col == extColumn)
				continue;
			if (col.isFKColumn() && inOneFKOnly)
				continue;
			if (name != null && !"".equals(name)) {
				if (!name.equalsIgnoreCase(col.getName()))
					continue;
			} else {
				if (!extColumn.getName().equalsIgnoreCase(col.getName()))
					continue;
			}
			// Because simdt is true, the test that applies is hasSimilarDataType.
			if ((simdt == false && col.hasEqulaDataType(extColumn))
					|| (simdt == true && col.hasSimilarDataType(extColumn))) {
				if (col.isReferingTo(extColumn) == false) {
					return col;
				}
			}
		}
		return null;
	}

	public abstract String getUserDefinedSQL();

	public abstract void setUserDefinedSQL(String userDefinedSQL);

	public abstract String getLayoutSQL();

	public abstract List getSQLNames();

	/**
	 * Collects the references whose stored ID no longer resolves to an object in the design.
	 */
	public List getDeletedSQLNames() {
		List del_names = new ArrayList();
		for (Iterator it = getSQLNames().iterator(); it.hasNext();) {
			SQLNameHelper helper = (SQLNameHelper) it.next();
			DesignObject o = (DesignObject) getDesign().getDesignObject(
					helper.getID());
			if (o == null)
				del_names.add(helper);
		}
		return del_names;
	}

    public abstract boolean isValidSQL();
	
	public abstract void setValidSQL(boolean validSQL);
	
	public abstract boolean isParsed();
	
	public abstract void setParsed(boolean isParsed);

    public abstract boolean isIncorrectSQL();
    
    public abstract void setIncorrectSQL(boolean isIncorrectSQL);

	public abstract String getSyntaxProvider();
	
	public abstract void setSyntaxProvider(String provider);

	/**
	 * IDs are compared without regard to case.
	 */
	public boolean sqlNameExists(String id) {
		for (Iterator it = getSQLNames().iterator(); it.hasNext();) {
			SQLNameHelper name = (SQLNameHelper) it.next();
			if (name.getID().equalsIgnoreCase(id))
				return true;
		}
		return false;
	}

	/**
	 * Resolves the name to a table, using "schema.name" when a schema is given; if no table
	 * matches, it tries the views. For a column, the column is looked up inside the found object.
	 * A reference is recorded only when none with the same ID exists, but this container is
	 * registered as listener either way.
	 */
	protected void addToSQLNames(String schema, String name, String column) {
		DesignObject o = null;
        boolean isView = false;
		if (getDesignPart() instanceof RelationalDesign) {
			if (schema != null)
				o = ((RelationalDesign) getDesignPart()).getTableSet()
						.getByLongName(schema + "." + name);
			else
				o = ((RelationalDesign) getDesignPart()).getTableSet()
						.getByName(name);
            
			if (o == null)
            {
				if (schema != null)
					o = ((RelationalDesign) getDesignPart())
							.getTableViewSet().getByLongName(
									schema + "." + name);
				else
					o = ((RelationalDesign) getDesignPart())
							.getTableViewSet().getByName(name);
                    
                    // Set whenever the table lookup fails; it only has an effect if the view
                    // lookup then finds an object.
                    isView = true;
            }
		} else if (getDesignPart() instanceof LogicalDesign) {
		}
		if (o != null) {
			if (column != null) {
				DesignObject c = ((ContainerObject) o)
						.getElementByName(column);
				// An unknown column records nothing and registers no listener.
				if (c == null) {
					return;
				}
				if (sqlNameExists(c.getObjectID()) == false) {
					// Column references are created as non-container, non-view helpers; container
					// references use the isView result.
					SQLNameHelper helper = new SQLNameHelper(false, false);
					helper.setID(c.getObjectID());
					helper.setSchema(schema);
					helper.setTableName(name);
					helper.setColumnName(column);
					getSQLNames().add(helper);
				}
				c.addObjectListener(this);
			} else {
				if (sqlNameExists(o.getObjectID()) == false) {
					SQLNameHelper helper = new SQLNameHelper(true,isView);
					helper.setID(o.getObjectID());
					helper.setSchema(schema);
					helper.setTableName(name);
                    helper.setDeprecated(o.isDeprecated());
					getSQLNames().add(helper);
				}
				o.addObjectListener(this);
			}
		}
	}

	/**
	 * Returns true at the first reference whose object is gone, or whose name differs from the
	 * stored table or column name, ignoring case. For a container it also returns true when the
	 * schema owner differs: e.g. stored schema "HR" with owner "SALES".
	 */
	public boolean isSQLNamesChanged() {
		for (Iterator it = getSQLNames().iterator(); it.hasNext();) {
			SQLNameHelper helper = (SQLNameHelper) it.next();
			DesignObject o = (DesignObject) getDesign().getDesignObject(
					helper.getID());
			if (o == null) {
				return true;
			}
			String oldName = null;
			if (helper.isContainer())
				oldName = helper.getTableName();
			else
				oldName = helper.getColumnName();

			if (o.getName().equalsIgnoreCase(oldName) == false)
				return true;
			if (helper.isContainer() == true && o instanceof ContainerObject) {
				ContainerObject c = (ContainerObject) o;
				DesignObject s = c.getSchemaObject();
				String ownerName = null;
				if (s != null)
					ownerName = s.getName();
				if (helper.getSchema() != null && ownerName != null) {
					if (helper.getSchema().equalsIgnoreCase(ownerName) == false)
						return true;
				} else {
					// At least one side is null here, so this is true unless both are null.
					if (helper.getSchema() != ownerName)
						return true;
				}

			}
		}
		return false;
	}

	public void updateSQLNames(Object sqlBuilderPanel) {
	}

	/**
	 * Only keys flagged as foreign keys are searched, with names compared ignoring case.
	 */
	public FKIndexAssociation getFKIndexAssociationByName(String name) {
		KeyObject ind;
		for (Iterator it = getKeySet().iterator(); it.hasNext();) {
			ind = (KeyObject) it.next();
			if (ind.isFK()) {
				FKIndexAssociation assoc = ind.getFKAssociation();
				if (assoc.getName().equalsIgnoreCase(name))
					return assoc;
			}
		}
		return null;
	}

	/**
	 * Copies the foreign keys of this container to the target container and
	 * returns the newly created foreign keys.
	 */
	public List<FKIndexAssociation> copyForeignKeys(FKContainer target,
			Map copyMap) throws IOException {
		// Without a copy map nothing is copied, and the shared immutable empty list is returned.
		if (copyMap == null) {
			return Collections.EMPTY_LIST;
		}
		List<FKIndexAssociation> copyList = new ArrayList<FKIndexAssociation>();
		FKIndexAssociation fkAssociations[] = getFKAssociations();
		FKIndexAssociation oldFK;
		KeyObject oldLocalKey;
		KeyObject oldRemoteKey;
		KeyObject newLocalKey;
		KeyObject newRemoteKey;
		FKIndexAssociation newFK;
		for (int i = 0; i < fkAssociations.length; i++) {
			oldFK = fkAssociations[i];
			oldRemoteKey = oldFK.getRemoteIndex();
			if (oldRemoteKey == null) {
				continue;
			}
            boolean copyWithinSameModel = this.getDesignPart() == target.getDesignPart();
            Object remoteKeyCopy = copyMap.get(oldRemoteKey.getObjectID());

            // When copying into another model, keys whose remote key has no copy are skipped.
            // Within the same model they are kept and point at the original remote key.
            if (copyWithinSameModel == false && remoteKeyCopy == null) {
                /* do not process FK pointing outside the model being copied 
                 * for the special case of copying within the same model, they are all 
                 * "inside" the model, so process them.
                 */
                continue;
            }
            
            newFK = new FKIndexAssociation(target.getDesignPart());
            newFK.setBackup(isBackup());
			assignLocalID(newFK);
            if (remoteKeyCopy != null) {
                newRemoteKey = (KeyObject) remoteKeyCopy;
            } else {
                /* if FK is not in model being copied, "remote table" might not even have a copy, so use original key. */
                newRemoteKey = oldRemoteKey;
            }
            newFK.setKeyObject(newRemoteKey);
			oldLocalKey = oldFK.getLocalFKIndex();
			newLocalKey = target.createIndexFK(newFK);
			FKElement oldCol;
			ContainedObject oldRefCol;
			Object newCol, newRefCol;
			// Each source column is paired with the copy of its referenced column. Columns whose
			// copy or referenced copy is missing or not an FKElement are left out of the new local
			// key.
			for (Iterator it = oldLocalKey.getElementsCollection().iterator(); it
					.hasNext();) {
				oldCol = (FKElement) it.next();
				newCol = copyMap.get(oldCol.getObjectID());
				oldRefCol = oldCol.getReferencedColumn(oldFK);
                if (remoteKeyCopy != null) {
                    newRefCol = copyMap.get(oldRefCol.getObjectID());
                } else {
                    /* if FK is not in model being copied, "remote table" might not even have a copy. */
                    newRefCol = oldRefCol;
                }
				if (newCol instanceof FKElement
						&& newRefCol instanceof FKElement) {
					((FKElement) newCol).addFKAssociation((FKElement) newRefCol, newFK);
					newLocalKey.add((FKElement) newCol);
				}
			}
			// Properties are copied after the columns are placed. recreateFK is then called with
			// the new local key's ID and a null delete policy.
			oldLocalKey.copy(newLocalKey);
            target.recreateFK(newFK, newRemoteKey, newLocalKey.getObjectID(), null);			
			oldFK.copy(newFK);
			if (copyMap != null)
				copyMap.put(oldFK.getObjectID(), newFK);
			copyList.add(newFK);
		}

		return copyList;
	}
    
    public void copy(DesignObject desObject, Map copyMap) throws IOException {
        copy(desObject, copyMap, false);
    }    

	abstract public FKIndexAssociation recreateFK(FKIndexAssociation fk,
			KeyObject remoteKey, String localKeyId, String deletePolicy);
	
    public String getRelatedSingularName() {
        return getProperty("singularName");
    }
	
    public RelationalDesign getRelationalModel() {
        return (RelationalDesign) getDesignPart();
    }
    
	public List<Join> getImpliedFKeys() {
		if (impliedFKeys == null) {
			impliedFKeys = new ArrayList<Join>();
		}
		return impliedFKeys;
	}
    
    public Join createJoin() {
        return new Join();
    }
    
    /**
     * An implied join is removed when its ID equals the joined-columns string of an explicit
     * foreign key in fkList. If two joins share an ID, only the one later in the list is removed.
     */
    public void removeFK_DuplicatingJoins() {
        if (impliedFKeys != null && impliedFKeys.size() > 0 && fkList.size() > 0) {
            Map<String, Join> map = new HashMap<String, Join>();
            for (Join join : impliedFKeys) {
                map.put(join.getID(), join);
            }
            for (FKIndexAssociation fk : fkList) {
                Join join = map.get(fk.getJoinedColumns());
                if (join != null) { 
                    impliedFKeys.remove(join);
                }
            }
        }
    }

    public List<ImpliedForeignKey> getImpliedForeignKeyList() {
        return ifkList;
    }
}
