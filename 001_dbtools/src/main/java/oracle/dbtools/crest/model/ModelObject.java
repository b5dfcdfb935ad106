/*
 * Holds the state every model object shares: a name, its design, a dirty flag, a parent in the
 * browsing tree and four import-source strings that start empty. The browsing-tree methods default
 * to an object with no children. isLeaf derives from getNumberOfChildren, and getChildPlain and
 * the Object overload of getIndexForChild route to the typed methods. A subclass that adds
 * children overrides those together. fireChange is an empty hook for kinds with listeners.
 */
package oracle.dbtools.crest.model;

import java.util.List;
import java.util.Iterator;
import oracle.dbtools.crest.model.design.Design;

/**
 * Base of every model object: it has a name, belongs to a design, knows whether it differs from
 * its stored form and tells of its changes.
 */
public abstract class ModelObject {

	/**
	 * Protected so subclasses can set it directly; setName here accepts any value, null included,
	 * and always reports success.
	 */
	protected String name;

	private Design design;

	/**
	 * Changes only through setDirty; nothing here sets it when the name or other state changes.
	 */
	private boolean dirty;

	// the object above this one in the browsing tree (a set, a design part, a container)
	private Object parent;

	// where the object came from when it was imported: connection, object, schema, DDL file
	private String sourceConnName = "";

	private String sourceObjName = "";

	private String sourceObjSchema = "";

	private String sourceDDLFile = "";

	public String getName() {
		return name;
	}

	/**
	 * Sets the name; subclasses that check names return false for a name they refuse.
	 */
	public boolean setName(String name) {
		this.name = name;
		return true;
	}

	public Design getDesign() {
		return design;
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean value) {
		dirty = value;
	}

	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	/** The number of children the object shows in the browsing tree; none by default. */
	public int getNumberOfChildren() {
		return 0;
	}

	/** The child at the index in the browsing tree. */
	public ModelObject getChild(int index) {
		// Every index is out of range by default. A subclass that raises getNumberOfChildren must
		// override this too, or callers following that count get this exception.
		throw new IndexOutOfBoundsException(String.valueOf(index));
	}

	/** The child at the index, when children need not be model objects. */
	public Object getChildPlain(int index) {
		return getChild(index);
	}

	/** The index of the child in the browsing tree; -1 if it is not a child. */
	public int getIndexForChild(ModelObject child) {
		return -1;
	}

	public int getIndexForChild(Object child) {
		// Null and non-model children give -1 without calling the typed overload.
		return child instanceof ModelObject ? getIndexForChild((ModelObject) child) : -1;
	}

	public boolean isLeaf() {
		// Overriding getNumberOfChildren alone changes the answer.
		return getNumberOfChildren() == 0;
	}

	/** Whether the object is a collection of other objects (a set or a group). */
	public boolean isObjectCollection() {
		return false;
	}

	public String getSourceConnName() {
		return sourceConnName;
	}

	public void setSourceConnName(String sourceConnName) {
		this.sourceConnName = sourceConnName;
	}

	public String getSourceObjName() {
		return sourceObjName;
	}

	public void setSourceObjName(String sourceObjName) {
		this.sourceObjName = sourceObjName;
	}

	public String getSourceObjSchema() {
		return sourceObjSchema;
	}

	public void setSourceObjSchema(String sourceObjSchema) {
		this.sourceObjSchema = sourceObjSchema;
	}

	public String getSourceDDLFile() {
		return sourceDDLFile;
	}

	public void setSourceDDLFile(String sourceDDLFile) {
		this.sourceDDLFile = sourceDDLFile;
	}

	/**
	 * Tells the interested parties that this object changed; a plain model object has none, the
	 * kinds with listeners override it.
	 */
	protected void fireChange(ObjectChangeEvent event) {
	}

	/**
	 * Appends every element of the set to the list; for the sets of design objects, whose elements
	 * this class does not see, it walks the set's own iterator.
	 */
	public void addAllElementsTo(List list) {
		// Only ElementSet implementations add anything, in their iterator's order; for any other
		// object the list is left unchanged.
		if (this instanceof ElementSet) {
			for (Iterator it = ((ElementSet) this).iterator(); it.hasNext();) {
				list.add(it.next());
			}
		}
	}
}
