package oracle.dbtools.crest.model.design;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.NameSpaceController;
import oracle.dbtools.crest.model.SegmentNameManager;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.SetListener;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKArc;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * 
 * Class DesignObjectSet defines and implements common behaviour of all 
 * sets containing design objects (DesignObject instances).
 *
 */
public abstract class DesignObjectSet extends ModelObject implements ElementSet {

	protected List elements = new ArrayList();

	private Set listeners = new HashSet();

	protected Map names = new TreeMap();

	protected int count = 1;

	private boolean createNameVariants = true;

	private String name;

	private DesignPart designPart;

	protected static boolean clearAll = false;

	private DesignObject currentRemoved = null;

	/** Segment name manager (contains information about segment names for objects in the set) */
	private SegmentNameManager segManager = new SegmentNameManager();

	private Boolean containsTopLevelStorableObjects = null;

	protected boolean requireSort = false;
	
	private NameSpaceController nameSpaceController;

	/**
	 * Creates an instance of DesignObjectSet.
	 * 
	 * @param designPart the owner of the set.
	 */
	public DesignObjectSet(DesignPart designPart) {
		this.designPart = designPart;
	}

	/**
	 * Adds an object into the set if it's not present yet
	 * (two objects are considered equal if their equals methods says so).
	 * If another object with same name already exists in the set then this
	 * method determines the new name for the <code>object</code> by 
	 * adding special name variant extension (string "v" and a number). 
	 * If creating name variants is switched off, the object is not added to
	 * the set and the method returns false. 
	 * 
	 * @param object an object to be added to the set.
	 * @return true if the object is successfully added.
	 * @throws NullPointerException if object param is null. 
	 */
	public boolean add(DesignObject object) {
		if (!getDesign().isLoading()) {
			if (elements.contains(object)) {
				return false;
			}

			// Kept so the object's previous owner can be restored if the add is refused.
			DesignObjectSet previous = object.getDesignObjectSet();

			object.setDesignObjectSet(this);

			String name = object.getName().trim();

			String longName = object.getLongName().trim();

			String checkName = longName;
			
			if (object instanceof ContainerObject) {
				checkName = name;
			}

			// Keys in names are upper-cased, so two objects whose names differ only in case count
			// as duplicates here.
			if (names.containsKey(checkName.toUpperCase())) {
				if (getCreateNameVariants()) {
					// Length of the schema prefix carried by the long name; with name "EMP" and
					// long name "HR.EMP" it is 3, so a variant "HR.EMPv1" is cut back to "EMPv1"
					// before setName.
					int prefixLength = longName.length() - name.length();
					// The variant is built from the long name for ordinary objects and from the
					// plain name for containers, matching the key used by addToNameMap.
					String newLongName = createNameVariant(checkName);
					String newName = "";
					if (object instanceof ContainerObject) {
						newName = newLongName;
					} else {
						newName = newLongName.substring(prefixLength);
					}
					object.setName(newName);

					// The renamed object is added without a second duplicate check;
					// createNameVariant only returns names absent from the map.
					boolean obAdd = doAdd(object);
					return obAdd;
				} else {
					// The owning set was switched before the check, so it is restored here to
					// leave a rejected object as it was.
					object.setDesignObjectSet(previous);

					return false;
				}
			}
		} else {
			// While the design is loading, no duplicate or containment check runs; objects are
			// taken as they come from storage.
			object.setDesignObjectSet(this);
		}

		return doAdd(object);
	}

	public DesignObject[] getProtoArray() {
		return (DesignObject[]) getProtoTypeArray();
	}

	public boolean containsId(String id) {
		return null != getObjectByID(id);
	}

	/**
	 * Adds a given object into the set.
	 * 
	 * @param object to be added to the set.
	 */
	protected boolean doAdd(DesignObject object) {
		synchronized (this) {
			elements.add(object);
		}

		// Sorting is skipped during loading, which would otherwise re-sort the list once per
		// loaded object.
		if ((!getDesign().isLoading()) && requireSort) {
			sort();
		}

		addToNameMap(object);
		
		if(this.getNameSpaceController() != null)
			this.getNameSpaceController().addObject(object);

		SetEvent event = SetEvent.crateAddEvent();
		event.setAffected(object);

		fireChange(event);

		return true;
	}

	public void sort() {
		Collections.sort(elements, ModelObjectSet.NAME_COMPARATOR);
	}

	/**
	 * Adds an object into the set WITHOUT generating any name variants
	 * if there is another object with the same name. 
	 * 
	 * @param object to be added without verifications.
	 */
	public boolean justAdd(DesignObject object) {
		// Unlike add, this never renames, never sorts, does not set the object's owning set and
		// does not inform the name space controller.
		if (!contains(object)) {
			elements.add(object);
		} else {
			return false;
		}

		addToNameMap(object);

		SetEvent event = SetEvent.crateAddEvent();
		event.setAffected(object);

		fireChange(event);

		return true;
	}

	public void addToNameMap(DesignObject object) {
		String objectName = object.getLongName();
		if (object instanceof ContainerObject) {
			objectName = object.getName();
		}

		synchronized (this) {
			// A later object with the same upper-cased key replaces the earlier entry in the map,
			// while both stay in the element list.
			names.put(objectName.toUpperCase(), object);
		}
	}

	private void removeFromNameMap(DesignObject object) {
		// removeAll clears the whole map afterwards, so removing keys one by one is skipped while
		// it runs.
		if (!clearAll) {
			String namesKey;
			if (object instanceof ContainerObject) {
				// Keyed by the plain name, as addToNameMap keys every ContainerObject, tables and
				// views included.
				namesKey = object.getName();
			} else {
				namesKey = object.getLongName();
				if (object instanceof Column) {
					ContainerObject container = ((Column) object)
							.getContainer();
					if (container != null) {
						String schema = container.getSchema();
						// A column's key gains its container's schema as a prefix, giving
						// "SCHEMA.LONGNAME", unless the schema is empty.
						if (!"".equals(schema)) {
							namesKey = schema + "." + namesKey;
						}
					}
				}
			}

			synchronized (this) {
				names.remove(namesKey.toUpperCase());
			}
		}
	}

	/**
	 * Removes an object from the set.
	 * 
	 * @param object the object to be removed.
	 * @throws NullPointerException if the object param is null.
	 */
	public void remove(DesignObject object) {
		boolean removed = elements.remove(object);

		// While the design is cleaning or closing, the clean-up runs even if the object was not in
		// the element list.
		if (object.getDesign().isCleaning() || object.getDesign().isClosing()
				|| removed) {
			getDesign().removeDesignObject(object);
			removeFromNameMap(object);
			object.setDesignObjectSet(null);
			// Kept until fireChange ends so that every listener is handed the removed object; the
			// finally block clears it even if a listener throws.
			currentRemoved = object;

			if(this.getNameSpaceController() != null)
				this.getNameSpaceController().removeObject(object);
			
			SetEvent event = SetEvent.crateRemoveEvent();
			event.setAffected(object);
			try {
				fireChange(event);
			} finally {
				currentRemoved = null;
			}
		}
	}

	public void removeAll() {

		// Static flag, so while it is set, removeFromNameMap is skipped for every set, not only
		// this one.
		clearAll = true;
		try {
			DesignObject[] elements = (DesignObject[]) toArray();
			// Works on a copied array, from the end, because remove alters the element list.
			for (int i = elements.length - 1; i >= 0; i--) {
				remove(elements[i]);
			}
			names.clear();
			resetCounter();
		} finally {
			clearAll = false;
		}
	}

	public boolean containsName(String name) {
		return names.containsKey(name.toUpperCase());
	}

	/**
	 * Checks if a given object is contained in the set.
	 * 
	 * @param object an object to be checked for.
	 * @return true if the object is found in the set.
	 */
	public boolean contains(ModelObject object) {
		return elements.contains(object);
	}

	/**
	 * Returns an object having a given name or null if an object having such
	 * name is not found in the set.
	 * 
	 * @param name the name of the object to retrive
	 * @return DesignObject instance (if found) or null (if not found)
	 */
	public DesignObject getByName(String name) {
		// Tries the exact key first, then the upper-cased key, and for names without a dot it
		// falls back to a case-insensitive scan of plain names.
		DesignObject obj = (DesignObject) names.get(name);
		if (obj == null) {
			obj = (DesignObject) names.get(name.toUpperCase());
			if ((obj == null) && (name.indexOf('.') == -1)) {
				Iterator it = elements.iterator();
				while (it.hasNext()) {
					obj = (DesignObject) it.next();
					if (name.equalsIgnoreCase(obj.getName())) {
						return obj;
					}
				}
				return null;
			}
		}

		return obj;
	}

	/**
	 * excludedObj is not used; the lookup matches only map keys.
	 */
	public DesignObject getByName(String name, DesignObject excludedObj) {
		DesignObject obj = (DesignObject) names.get(name);
		if (obj == null) {
			obj = (DesignObject) names.get(name.toUpperCase());
		}

		return obj;
	}

	public DesignObject getBySchemaAndName(String schemaName, String name) {
		Iterator it = elements.iterator();
		while (it.hasNext()) {
			DesignObject obj = (DesignObject) it.next();
			if (obj.getSchema().equalsIgnoreCase(schemaName)
					&& obj.getName().equalsIgnoreCase(name)) {
				return obj;
			}
		}
		return null;
	}

	public DesignObject getByImportedID(String id) {
		Iterator it = elements.iterator();
		while (it.hasNext()) {
			DesignObject obj = (DesignObject) it.next();
			if ((obj.getImportedId() != null)
					&& id.equalsIgnoreCase(obj.getImportedId())) {
				return obj;
			}
		}
		return null;
	}

	public DesignObject getByVeryLongdName(String veryLongName) {
		Iterator it = elements.iterator();
		while (it.hasNext()) {
			DesignObject obj = (DesignObject) it.next();
			if ((obj.getVeryLongName().equalsIgnoreCase(veryLongName))) {
				return obj;
			}
		}
		return null;
	}

	public DesignObject getByName(String name, boolean caseSensitive) {
		Iterator it = elements.iterator();
		while (it.hasNext()) {
			DesignObject obj = (DesignObject) it.next();
			if (caseSensitive) {
				if (obj.getName().equals(name)) {
					return obj;
				}
			} else {
				if (obj.getName().equalsIgnoreCase(name)) {
					return obj;
				}
			}
		}

		return null;
	}

	public DesignObject getByLongName(String name) {
		DesignObject obj = (DesignObject) names.get(name.toUpperCase());
		if (obj != null) {
			return obj;
		}

		Iterator it = elements.iterator();
		while (it.hasNext()) {
			obj = (DesignObject) it.next();
			if (obj.getLongName().equalsIgnoreCase(name)) {
				return obj;
			}
		}

		return null;
	}

	public boolean changeName(String oldName, String newName,
			DesignObject object) {

		return changeName(null, oldName, newName, object);
	}

	public boolean changeName(String schema, String oldName, String newName,
			DesignObject object) {

		// Renaming succeeds only if the old key is free or held by this object, and the new key is
		// free or held by this object.
		if (oldName != null) {
			Object obj1 = names.get(oldName.toUpperCase());
			if (obj1 == null || (obj1 != null && obj1 == object)) {
				Object obj2 = names.get(newName.toUpperCase());
				if (obj2 == null || (obj2 != null && obj2 == object)) {
					doRenaming(oldName, newName, object);
					return true;
				} else {
					int k = 0;
					k++;
				}
			}
		} else {
			Object obj2 = names.get(newName.toUpperCase());
			if (obj2 == null || (obj2 != null && obj2 == object)) {
				doRenaming(oldName, newName, object);
				return true;
			}
		}
		return false;
	}

	protected void doRenaming(String oldName, String newName,
			DesignObject object) {

		// While loading, the map is updated even if the object is not yet in the element list, and
		// no events are fired.
		if (object.getDesign().isLoading()) {
			if (oldName != null) {
				String oname = oldName.toUpperCase();

				DesignObject dobj = (DesignObject) names.get(oname);

				if (dobj != null && dobj != object) {
					throw new IllegalStateException(MessageFormat.format(
							Messages.getString("DesignObjectSet.TwoObjectsWithSameName"), oldName)); //$NON-NLS-1$
				}

				synchronized (DesignObjectSet.this) {
					names.remove(oname);
				}
			}

			synchronized (DesignObjectSet.this) {
				names.put(newName.toUpperCase(), object);
			}

			// Always false inside this branch, so nothing is refreshed or sorted during loading.
			if (!getDesign().isLoading()) {
				refreshContainedObjectsNames(oldName, newName, object);
				sort();
			}
		} else {
			if (contains(object)) {
				if (oldName != null) {
					String oname = oldName.toUpperCase();

					DesignObject dobj = (DesignObject) names.get(oname);

					if (dobj != null && dobj != object) {
						throw new IllegalStateException(MessageFormat.format(
								Messages.getString("DesignObjectSet.TwoObjectsWithSameName"), oldName)); //$NON-NLS-1$
					}

					synchronized (DesignObjectSet.this) {
						names.remove(oname);
					}
				}

				synchronized (DesignObjectSet.this) {
					names.put(newName.toUpperCase(), object);
				}

				if (!getDesign().isLoading()) {
					refreshContainedObjectsNames(oldName, newName, object);
					if (requireSort) {
						sort();
					}

					// SORT_COLLECTION and NAME_CHANGED are shared static events; the affected
					// object is set just before each fire.
					SetEvent.SORT_COLLECTION.setAffected(object);
					fireChange(SetEvent.SORT_COLLECTION);
				}

				SetEvent.NAME_CHANGED.setAffected(object);
				fireChange(SetEvent.NAME_CHANGED);
			}
		}
	}

	public boolean updateNamesMap(SchemaObject oldSchema, String oldName,
			SchemaObject newSchema, String newName, DesignObject object) {

		String oldLongName;
		if (oldSchema != null) {
			oldLongName = (oldSchema.getName() + "." + oldName).toUpperCase();
		} else {
			oldLongName = oldName.toUpperCase();
		}

		String newLongName;
		if (newSchema != null) {
			newLongName = (newSchema.getName() + "." + newName).toUpperCase();
		} else {
			newLongName = newName.toUpperCase();
		}

		// Keys are compared in upper case, so a change of case alone needs no map update.
		if (oldLongName.equals(newLongName)) {
			return true;
		}

		Object obj1 = names.get(oldLongName);
		if (obj1 != null) {
			if (obj1 != object) {
				return false;
			}

			// The new key is checked first; if it belongs to another object, this returns false
			// with the old key still in the map.
			Object obj2 = names.get(newLongName);
			if (obj2 != null && obj2 != object) {
				return false;
			}

			synchronized (DesignObjectSet.this) {
				names.remove(oldLongName);
				names.put(newLongName.toUpperCase(), object);
			}
		} else {
			Object obj2 = names.get(newLongName);
			if (obj2 != null && obj2 != object) {
				return false;
			}

			synchronized (DesignObjectSet.this) {
				names.put(newLongName.toUpperCase(), object);
			}
		}

		return true;
	}

	public boolean updateNamesMapStr(String oldSchema, String oldName,
			String newSchema, String newName, DesignObject object) {

		String oldLongName;
		// Same as updateNamesMap, but an empty schema string counts as no schema.
		if (oldSchema != null && !"".equals(oldSchema)) {
			oldLongName = (oldSchema + "." + oldName).toUpperCase();
		} else {
			oldLongName = oldName.toUpperCase();
		}

		String newLongName;
		if (newSchema != null && !"".equals(newSchema)) {
			newLongName = (newSchema + "." + newName).toUpperCase();
		} else {
			newLongName = newName.toUpperCase();
		}

		if (oldLongName.equals(newLongName)) {
			return true;
		}

		Object obj1 = names.get(oldLongName);
		if (obj1 != null) {
			if (obj1 != object) {
				return false;
			}

			Object obj2 = names.get(newLongName);
			if (obj2 != null && obj2 != object) {
				return false;
			}

			synchronized (DesignObjectSet.this) {
				names.remove(oldLongName);
				names.put(newLongName.toUpperCase(), object);
			}
		} else {
			Object obj2 = names.get(newLongName);
			if (obj2 != null && obj2 != object) {
				return false;
			}

			synchronized (DesignObjectSet.this) {
				names.put(newLongName.toUpperCase(), object);
			}
		}

		return true;
	}
	
	private void refreshContainedObjectsNames(String oldName, String newName,
			DesignObject object) {
		boolean notloading = !getDesign().isLoading();
		// Keys of contained objects and of keys start with the container's name, so they are
		// rewritten to the new name.
		if (object instanceof ContainerWithKeyObject) {
			ContainerWithKeyObject container = (ContainerWithKeyObject) object;
			container.getContainedSet().refreshNames(oldName, newName);
			if (notloading) {
				container.getContainedSet().sort();
			}

			container.getKeySet().refreshNames(oldName, newName);
			if (object instanceof Table) {
				if (notloading) {
					((RelationalDesign) object.getDesignPart())
							.getFKIndexAssociationSet().sort();
				}
			}
		} else if ((object instanceof ContainerObject)
				&& !(object instanceof KeyObject)
				&& !(object instanceof FKArc)) {
			ContainerObject container = (ContainerObject) object;
			container.getContainedSet().refreshNames(oldName, newName);
		}

		if (object instanceof Index && notloading) {
		} else if (object instanceof Column && notloading) {
		} else {
		}
	}
	
	

	public void refreshNames(String oldName, String newName) {
		// Only keys starting with "OLDNAME." change; with old "EMP" and new "STAFF", key "EMP.ID"
		// becomes "STAFF.ID" (substring from 3 keeps ".ID").
		String upperOld = oldName.toUpperCase() + ".";
		int oldLength = upperOld.length() - 1;

		String upperNew = newName.toUpperCase();

		// Keys are copied first because the map is changed inside the loop.
		Object[] keys = names.keySet().toArray();

		for (int i = keys.length - 1; i >= 0; i--) {
			String key = (String) keys[i];
			if (key.startsWith(upperOld)) {
				Object obj = names.get(key);

				String name = key.substring(oldLength);

				synchronized (DesignObjectSet.this) {
					names.remove(key);
					names.put(upperNew + name, obj);
				}
			}
		}
	}

	/**
	 * @return the array representation of this DesignObjectSet.
	 */
	public Object[] toArray() {
		return elements.toArray(getProtoTypeArray());
	}

	/**
	 * @return the prototype implementation for this object types of elements in
	 *         this set
	 */
	protected abstract Object[] getProtoTypeArray();

	/**
	 * @return the prefix for creating default name of objects in this set
	 */
	protected abstract String getDefaultNamePrefix();

	/**
	 * @return "_" in default implementation; overridable
	 */
	protected String getSeparator() {
		return "_"; //$NON-NLS-1$
	}

	/**
	 * @return separator used in name variant creatinting method (default
	 *         implementatiion returns "v"); overridable
	 */
	protected String getVariantSeparator() {
		return "v"; //$NON-NLS-1$
	}

	/**
	 * @return class of objects in this set (element class)
	 */
	public Class getElementClass() {
		// Relies on getProtoTypeArray returning an array of the element type; for the null set it
		// is Object.
		return getProtoTypeArray().getClass().getComponentType();
	}

	public String toString() {
		return getName();
	}

	public String getName() {
		// An unnamed set shows its default name prefix.
		return name != null ? name : getDefaultNamePrefix();
	}

	public boolean setName(String name) {
		boolean result = super.setName(name);
		if (result) {
			this.name = name;
		}

		return result;
	}

	/**
	 * Creates a new name for a specified DesignObject instance. The method
	 * creates a unique name inside the set, maybe assuming that the object
	 * obect in the set has the same name.
	 * 
	 * @param object
	 *            the object for replacing the name of which a new name to be
	 *            created.
	 * @return a unique name.
	 */
	public String createName(DesignObject object) {
		StringBuffer buffer = new StringBuffer();

		buffer.append(getDefaultNamePrefix());
		buffer.append(getSeparator());
		// count is never reset here, so numbers keep rising across calls until resetCounter or
		// removeAll; with prefix "TABLE" and count 3 the first free name from "TABLE_3" on is
		// returned and count passes it.
		while (getByName(buffer.toString() + String.valueOf(count), object) != null) {
			count++;
		}
		buffer.append(count++);

		return buffer.toString();
	}

	/**
	 * Creates a new name for the set (not for designobj). The method creates a
	 * default unique name for a new object in the set.
	 */
	public String createName() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(getDefaultNamePrefix());
		buffer.append(getSeparator());
		while (getByName(buffer.toString() + String.valueOf(count)) != null) {
			count++;
		}
		buffer.append(count++);

		return buffer.toString();
	}

	/**
	 * Creates a new name variant for an object name that is not unique in
	 * the set, or throws IllegalStateException if none is found.
	 * 
	 * @throws IllegalStateException
	 */
	public String createNameVariant(String name) {
		StringBuffer buffer = new StringBuffer(name);
		String newName = name;

		buffer.append(getVariantSeparator());
		int length = buffer.length();

		// Tries suffixes 1 up to the map size; since at most that many keys exist, one of the
		// first size+1 would be free, but the loop stops at size, so a full run ends in the
		// exception.
		for (int i = 1; i <= names.size(); i++) {
			buffer.setLength(length);
			buffer.append(i);
			newName = buffer.toString();
			if (!names.containsKey(newName.toUpperCase())) {
				return newName;
			}
		}

		throw new IllegalStateException("NoNameVariantFound"); //$NON-NLS-1$
	}

	/**
	 * Creates the name variant for a schema object, checking uniqueness of
	 * the name qualified by the schema name.
	 * 
	 * @param schema
	 *            schema name if the schema object has a schema name, if not
	 *            schema is null or empty string
	 * @param name
	 *            schema object name
	 * @return the name variant (without the schema prefix)
	 */
	public String createNameVariant(String schema, String name) {
		if ((schema == null) || "".equals(schema)) {
			return createNameVariant(name);
		}

		StringBuffer buffer = new StringBuffer(name);
		String newName = name;

		buffer.append(getVariantSeparator());
		int length = buffer.length();

		for (int i = 1; i <= names.size(); i++) {
			buffer.setLength(length);
			buffer.append(i);
			newName = buffer.toString();
			// Uniqueness is checked on "SCHEMA.NAMEvN", but the returned name has no schema
			// prefix.
			if (!names.containsKey((schema + "." + newName).toUpperCase())) {
				return newName;
			}
		}

		throw new IllegalStateException("NoNameVariantFound"); //$NON-NLS-1$
	}

	/**
	 * Allows changing the policy implemented by add methods of DesignObjectSet
	 * of automatic name creation for new objects: if set to false an object is
	 * not added to the set if there is an object in the set having the same
	 * name as object being added.
	 * 
	 * @param value
	 *            the value to assign to createNameVariants
	 */
	public void setCreateNameVariants(boolean value) {
		createNameVariants = value;
	}

	/**
	 * @see #setCreateNameVariants(boolean)
	 * @return the value of the createNameVariants property.
	 */
	public boolean getCreateNameVariants() {
		return createNameVariants;
	}

	/**
	 * Add a listener of changes in the set
	 * 
	 * @param listener
	 *            a set listener that listens to ALL changes in the set
	 */
	public synchronized void addSetListener(SetListener listener) {
		listeners.add(listener);
	}

	public void removeSetListener(SetListener listener) {
		listeners.remove(listener);
	}

	public void fireChange(SetEvent event) {
		// Listeners are copied first, so a listener may add or remove listeners while the event is
		// delivered.
		SetListener[] array = (SetListener[]) listeners
				.toArray(new SetListener[0]);

		for (int i = 0; i < array.length; i++) {
			// During a remove, each listener gets the removed object as affected, whatever the
			// event held.
			if (currentRemoved != null) {
				event.setAffected(currentRemoved);
			}

			array[i].changed(this, event);
		}
	}

	public boolean isNullSet() {
		return false;
	}

	public int size() {
		return elements.size();
	}

	public ModelIDObject getObjectGeneratedBy(DesignObject object) {
		return getObjectGeneratedBy(object.getObjectID());
	}

	public ModelIDObject getObjectGeneratedBy(String generatorID) {
		Iterator it = elements.iterator();
		while (it.hasNext()) {
			ModelIDObject object = (ModelIDObject) it.next();
			if (generatorID.equals(object.getGeneratorID())) {
				it = null;

				return object;
			}
		}
		it = null;

		return null;
	}

	public ModelIDObject getObjectByImportedID(String id) {
		if (id != null) {
			for (Iterator it = elements.iterator(); it.hasNext();) {
				DesignObject object = (DesignObject) it.next();
				if (id.equals(object.getImportedId())) {
					return object;
				}
			}
		}

		return null;
	}

	public Collection getObjectsGeneratedBy(String generatorId,
			Collection collection) {
		for (Iterator it = elements.iterator(); it.hasNext();) {
			DesignObject object = (DesignObject) it.next();
			if (generatorId.equals(object.getGeneratorID())) {
				collection.add(object);
			}
		}

		return collection;
	}

	public DesignObject getObjectByID(String objectID) {
		if (objectID != null) {
			Iterator it = elements.iterator();
			while (it.hasNext()) {
				DesignObject object = (DesignObject) it.next();
				if (objectID.equals(object.getObjectID())) {
					it = null;
					return object;
				}
			}
			it = null;
		}

		return null;
	}

	public DesignObject getObjectByRemoteObjectID(String remoteID) {
		if (remoteID != null) {
			Iterator it = elements.iterator();
			while (it.hasNext()) {
				DesignObject object = (DesignObject) it.next();
				if (remoteID.equals(object.getRemoteObjectID())) {
					it = null;
					return object;
				}
			}
			it = null;
		}

		return null;
	}

	public void addAllElementsTo(Collection collection) {
		collection.addAll(elements);
	}

	public ModelObject getElement(int index) {
		// Returns null for an index past the end; a negative index throws.
		return (index < elements.size() ? (ModelObject) elements.get(index)
				: null);
	}

	public int getIndexOf(ModelObject child) {
		return elements.indexOf(child);
	}

	public int getNumberOfChildren() {
		return size();
	}

	public int getIndexForChild(ModelObject child) {
		return getIndexOf(child);
	}

	public ModelObject getChild(int index) {
		return getElement(index);
	}

	public boolean isLeaf() {
		return size() <= 0;
	}

	@Override
	public boolean isObjectCollection() {
		return true;
	}

	/**
	 * @return a read-only iterator over the elements of the set
	 */
	public Iterator iterator() {
		// The iterator's remove throws; changes must go through add and remove.
		return Collections.unmodifiableList(elements).iterator();
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	/**
	 * An empty set (null object): can't add anything into it; is used in place of null if it is necesary
	 * to eliminate checks for null.
	 */
	private static class NullSet extends DesignObjectSet {
		/**
		 * Creates an instance of DesignObjectSet.
		 * 
		 * @param designPart
		 *            the owner of the set.
		 */
		public NullSet(DesignPart designPart) {
			super(designPart);
		}

		private static final Object[] EMPTY = new Object[0];

		public boolean add(DesignObject object) {
			return false;
		}

		public void remove(DesignObject object) {
		}

		protected String getDefaultNamePrefix() {
			return "NULL SET GENERATED"; //$NON-NLS-1$
		}

		protected Object[] getProtoTypeArray() {
			return EMPTY;
		}

		public void addSetListener(SetListener listener) {
			// listeners are not registered on the null set
		}
		
		public boolean changeName(String schema, String oldName, String newName,
				DesignObject object) {
			return true;
		}

		public boolean isNullSet() {
			return true;
		}
	}

	public static final DesignObjectSet NULL_SET = new NullSet(null);

	public void resetCounter() {
		count = 1;
	}

	public DesignPart getDesignPart() {
		return designPart;
	}

	public void setDesignPart(DesignPart designPart) {
		this.designPart = designPart;
	}

	/**
	 * Returns a segment name for a specified object. If this set contains
	 * top level storable objects then the segment name is looked up;
	 * otherwise an empty string is returned.
	 * @param object
	 */
	public String getSegmentName(DesignObject object) {
		//look only if the set contains top level storable objects
		if (isContainsTopLevelStorableObjects()) {
			return segManager.getSegmentName(object);
		}
		
		return "";
	}

	public String getSegmentName(String id) {
		//look only if the set contains top level storable objects
		if (isContainsTopLevelStorableObjects()) {
			return segManager.getSegmentName(id);
		}
		
		return "";
	}
	
	public void addSegmentEntry(String segment, String id) {
		addSegmentEntry(segment, id, false);
	}

	public synchronized void addSegmentEntry(String segment, String id,
			boolean clear) {
		if (isContainsTopLevelStorableObjects()) {
			if (clear) {
				segManager.removeID(id);
			}
			segManager.add(segment, id);
		}
	}

	public boolean isContainsTopLevelStorableObjects() {
		// Worked out once and cached; later changes to the design part's storable sets are not
		// seen.
		if (containsTopLevelStorableObjects == null) {
			if (this instanceof NullSet) {
				containsTopLevelStorableObjects = true;
			} else if (getDesignPart().getStorableSets().contains(this)) {
				containsTopLevelStorableObjects = true;
			} else {
				containsTopLevelStorableObjects = false;
			}
		}

		return containsTopLevelStorableObjects;
	}
	
	public boolean canSort(){
		return !getDesign().isLoading();
	}

	public ModelIDObject getByRemoteObjectId(String remoteID) {
		if (remoteID != null && !"".equals(remoteID)) {
			for (Iterator it = iterator(); it.hasNext();) {
				ModelIDObject object = (ModelIDObject) it.next();
				if (remoteID.equals(object.getRemoteObjectID())) {
					return object;
				}
			}
		}

		return null;
	}
	
	public NameSpaceController getNameSpaceController()
	{
		return nameSpaceController;
	}
	
	public void setNameSpaceController(NameSpaceController nameSpaceController)
	{
		this.nameSpaceController = nameSpaceController;
	}

	/**
	 * Moves an element to a given position, or to the end if the position
	 * is out of range.
	 * @param obj
	 * @param position
	 */
	public void moveElementTo(DesignObject obj, int position) {
		// An index at or past the size appends the object at the end instead of failing.
		if (elements.size() > position){
			elements.remove(obj);
			try{
				// The object is removed first, so the list can be one shorter than when position
				// was checked; inserting at the old last index then throws, and the error is
				// logged with the object left out of the list.
				elements.add(position, obj);
			}catch (Exception e) {
				Logger.error(e);
			}
		}else {
			elements.remove(obj);
			elements.add(obj);
		}
	}

}
