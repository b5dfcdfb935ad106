/*
 * Builds each of four sets (structured types, collection types, attributes, methods) on first
 * request and keeps it, so each getter returns the same set from then on. createObject turns a
 * stored type name into a new type in the matching set. getFolderToTypeMap tells which type each
 * storage folder holds. getStorableSets names the two sets of top-level types.
 * getStructuredTypesOrderedByParent puts supertypes before their subtypes.
 */
package oracle.dbtools.crest.model.design.datatypes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.StorableObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.Note;
import oracle.dbtools.crest.swingui.DesignPartView;

/**
 * The data types model of a design: its structured types (with their attributes and methods)
 * and collection types. It is stored under "datatypes" in the design's folder, a type in the
 * folder of its kind.
 */
public class DataTypesDesign extends DesignPart {

	private StructuredTypeSet structuredTypeSet;

	private CollectionTypeSet collectionTypeSet;

	private TypeElementSet typeElementSet;

	private MethodSet methodSet;

	public StructuredTypeSet getStructuredTypeSet() {
		if (structuredTypeSet == null) {
			// The cast needs init to return a StructuredTypeSet, or it throws ClassCastException.
			// The other three getters follow the same pattern.
			structuredTypeSet = (StructuredTypeSet) init(new StructuredTypeSet(this), "Structured Types"); //$NON-NLS-1$
		}
		return structuredTypeSet;
	}

	public CollectionTypeSet getCollectionTypeSet() {
		if (collectionTypeSet == null) {
			collectionTypeSet = (CollectionTypeSet) init(new CollectionTypeSet(this), "Collection Types"); //$NON-NLS-1$
		}
		return collectionTypeSet;
	}

	/** The attributes of all structured types. */
	public TypeElementSet getTypeElementSet() {
		if (typeElementSet == null) {
			typeElementSet = (TypeElementSet) init(new TypeElementSet(this), "Attributes"); //$NON-NLS-1$
		}
		return typeElementSet;
	}

	/** The methods of all structured types. */
	public MethodSet getMethodSet() {
		if (methodSet == null) {
			methodSet = (MethodSet) init(new MethodSet(this), "Methods"); //$NON-NLS-1$
		}
		return methodSet;
	}

	/** The distinct types; the model keeps none. */
	public DesignObjectSet getDistinctTypeSet() {
		// Returns null, not an empty set, so a caller must check before iterating.
		return null;
	}

	public DTReference createDTReference() {
		return new DTReference();
	}

	public DTInheritance createDTInheritance() {
		return new DTInheritance();
	}

	/** The structured types, each after the type it is a subtype of. */
	public List getStructuredTypesOrderedByParent() {
		// Each pass moves a type from rest to list once its parent is null, is already in list, or
		// lies outside the set. For example, with C under B under A read as C, B, A, pass one
		// takes A, pass two takes B and pass three takes C.
		List list = new ArrayList();
		List rest = new ArrayList();
		getStructuredTypeSet().addAllElementsTo(rest);
		while (!rest.isEmpty()) {
			int before = rest.size();
			for (Object o : new ArrayList(rest)) {
				StructuredType parent = ((StructuredType) o).getParentType();
				// list is checked live, so a type whose parent was taken earlier in the same pass
				// is taken in that pass too. Iterating a copy lets rest shrink meanwhile.
				if (parent == null || list.contains(parent) || !rest.contains(parent)) {
					list.add(o);
					rest.remove(o);
				}
			}
			// A pass that takes nothing means the remaining types form or hang from a parent
			// cycle, such as X under Y and Y under X. They are appended in their current order and
			// the loop ends, so the loop always terminates.
			if (rest.size() == before) {
				list.addAll(rest);
				rest.clear();
			}
		}
		return list;
	}

	public synchronized StorableObject createObject(String objectType, String objectID, String name) {
		DesignObject object = null;
		// Type names match case-insensitively. An unknown type returns null and creates nothing.
		if (StructuredType.TYPE_NAME.equalsIgnoreCase(objectType)) {
			object = getDesign().addNewObject(getStructuredTypeSet(), new StructuredType(this), objectID);
		} else if (CollectionType.TYPE_NAME.equalsIgnoreCase(objectType)) {
			object = getDesign().addNewObject(getCollectionTypeSet(), new CollectionType(this), objectID);
		}
		// A null or empty name leaves the object's name as addNewObject left it.
		if (object != null && name != null && name.length() > 0) {
			object.setName(name);
		}
		return object;
	}

	public Map getFolderToTypeMap() {
		// Built on first call. The LinkedHashMap keeps structuredtype before collectiontype when
		// iterated.
		if (f2tMap == null) {
			f2tMap = new LinkedHashMap();
			f2tMap.put("structuredtype", StructuredType.TYPE_NAME); //$NON-NLS-1$
			f2tMap.put("collectiontype", CollectionType.TYPE_NAME); //$NON-NLS-1$
		}
		return f2tMap;
	}

	public String getStoragePath() throws IOException {
		return getPartStoragePath("datatypes"); //$NON-NLS-1$
	}

	public String getStorageName() throws IOException {
		String path = getStoragePath();
		// A null storage path gives a null name. Otherwise the result is "datatypes" plus
		// OBJECT_FILE_EXT inside that path, made canonical, which can throw IOException.
		return path == null ? null : new File(path, "datatypes" + OBJECT_FILE_EXT).getCanonicalPath(); //$NON-NLS-1$
	}

	/** The types of the model: those of its storable sets. */
	public Collection getAllTopLevelObjects() {
		return getStorableDesignObjects();
	}

	public List getStorableSets() {
		List list = new ArrayList();
		// Only the structured and collection type sets are listed; the attribute and method sets
		// are not.
		list.add(getStructuredTypeSet());
		list.add(getCollectionTypeSet());
		return list;
	}

	protected DesignPartView createDesignPartSubView(String name) {
		return null;
	}

	public Note createNote() {
		return null;
	}

	public DesignPartView getMainView() {
		return null;
	}

	public String getIDPrefix() {
		return getPreference("datatypes id prefix"); //$NON-NLS-1$
	}

	public String getObjectTypeName() {
		return "DataTypesDesign"; //$NON-NLS-1$
	}

	public void changed(DesignObjectSet designObjectSet, SetEvent setEvent) {
	}
}
