/*
 * Gives table and view columns a common base over a domain-typed contained object. Mandatoriness
 * is read from nullsAllowed, primary key membership from the container's PK, and the type text and
 * type comparisons from the data type. Every foreign key query answers "none" here, so any element
 * can be asked about foreign keys whatever its kind. Constraint names, notes, comments and the
 * dependence on a foreign key are plain fields with getters and setters and no checks between
 * them.
 */
package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;

/**
 * An element that can take part in a foreign key: a column of a table or of a view. The foreign
 * key side here is that of an element that refers to nothing (a view's column); a table's
 * column keeps its references itself.
 */
public abstract class FKElement extends ContainedObjectWithDomain {

	/**
	 * Public, and also reached through get/setNativeDataType; the type comparisons below use the
	 * domain data type, not this field.
	 */
	public String nativeDataType;
	private boolean dependOnFK_AsMandatory;
	private String notNullConstraintName;
	/**
	 * The foreign key object and its ID are stored independently, so setting one does not update
	 * the other.
	 */
	private FKIndexAssociation dependOnForeignKey;
	private String dependOnForeignKeyID;
	/**
	 * Set only through setReferencedColumn; the overload getReferencedColumn(FKIndexAssociation)
	 * ignores this field and returns null.
	 */
	private FKElement referencedColumn;
	private Object constraintNotes;
	private Object constraintComment;
	private Object constraintCommentInRDBMS;
	private boolean previousColumn;

	public FKElement(DesignPart designPart) {
		super(designPart);
	}

	/** Whether a value is required: the element takes no nulls. */
	public boolean isMandatory() {
		// Derived from nullsAllowed, so mandatory and nulls-allowed are always opposite; no
		// separate mandatory field exists.
		return !getNullsAllowed();
	}

	public void setMandatory(boolean mandatory) {
		setNullsAllowed(!mandatory);
	}

	/** Whether the element is in its container's primary key. */
	public boolean isPKElement() {
		ContainerWithKeyObject container = getContainerWithKeyObject();
		KeyObject pk = container == null ? null : container.getPK();
		// A null container or a missing primary key gives false; otherwise contains on the key's
		// element collection decides.
		return pk != null && pk.getElementsCollection().contains(this);
	}

	/** The element's type text for the named database, e.g. VARCHAR2(20). */
	public String getDatatypeString(String rdbmsName) {
		// String.valueOf turns a null type into the text "null" rather than throwing.
		return String.valueOf(getDataTypeFor(rdbmsName));
	}

	/** Whether the other element has the very same type (with its parameters). */
	public boolean hasEqulaDataType(FKElement other) {
		// Compares the full type texts ignoring case, so the parameters must match too; two null
		// types both read "null" and count as equal.
		return String.valueOf(getDataType()).equalsIgnoreCase(String.valueOf(other.getDataType()));
	}

	/** Whether the other element has a type of the same name (whatever its parameters). */
	public boolean hasSimilarDataType(FKElement other) {
		// Only the type names are compared, ignoring case, so VARCHAR2(20) and VARCHAR2(30) match
		// here but not in hasEqulaDataType; a null type or name throws NullPointerException.
		return getDataType().getName().equalsIgnoreCase(other.getDataType().getName());
	}

	/** The position of the element in its container. */
	public int getIndex() {
		// Copies the container's elements into a new list on every call, so the cost grows with
		// the container; an element missing from it gives -1.
		return new ArrayList(getContainer().getElementsCollection()).indexOf(this);
	}

	/** Moves the element to the position in its container. */
	public void moveToIndex(int index) {
		getContainer().moveToIndex(this, index);
	}

	public void setDataTypeSize(String dataTypeSize) {
		// Stores the size as a text parameter under PARAM_SIZE; precision and scale follow the
		// same path under their own keys.
		setDataTypeParameter(PARAM_SIZE, dataTypeSize);
	}

	public void setDataTypePrecision(String dataTypePrecision) {
		setDataTypeParameter(PARAM_PRECISION, dataTypePrecision);
	}

	public void setDataTypeScale(String dataTypeScale) {
		setDataTypeParameter(PARAM_SCALE, dataTypeScale);
	}

	public String getNativeDataType() {
		return nativeDataType;
	}

	public void setNativeDataType(String nativeDataType) {
		this.nativeDataType = nativeDataType;
	}

	/** The values the element may take (of its value list); none are listed. */
	public Set getValues() {
		// A new empty set on each call, so callers may change it freely.
		return new HashSet();
	}

	/** The check constraint text of the element, or null. */
	public String getConstraintsText() {
		// A null check gives null instead of text.
		return getCheck() == null ? null : getCheck().toString();
	}

	/** Whether the element is in a foreign key that may be empty; none here. */
	public boolean isInOptionalFK() {
		return false;
	}

	public boolean isSystemObject() {
		return false;
	}

	/**
	 * The association methods from here on have empty bodies or return false, zero, null or a new
	 * empty list, so an element of this class takes part in no foreign key unless a subclass
	 * overrides them.
	 */
	public void addFKAssociation(FKElement fkElement, FKIndexAssociation fkIndexAssociation) {
	}

	/**
	 * Records that this element references column rfColId through FK fkId; elements that hold no
	 * references (view columns) ignore it, columns override it.
	 */
	public void addFKAssociation(String rfColId, String fkId) {
	}

	public void removeFKAssociation(String fkId) {
	}

	public boolean isReferingTo(FKIndexAssociation fkIndexAssociation, FKElement fkElement) {
		return false;
	}

	public boolean isReferingTo(FKElement fkElement) {
		return false;
	}

	public int getAssociationsCount() {
		return 0;
	}

	public Collection getFKAssociationsForDelegate(String delegateId) {
		return new ArrayList();
	}

	public boolean isInMandatoryFK() {
		return false;
	}

	public boolean isFKColumn() {
		return false;
	}

	public boolean isFKElement() {
		return false;
	}

	public boolean isPartOfFKIndexAssociation(FKIndexAssociation fkIndexAssociation) {
		return false;
	}

	public List getAllFKs() {
		return new ArrayList();
	}

	public List getAllDelegatesAndFK() {
		return new ArrayList();
	}

	public Collection getRefColAndAssocIDs() {
		return new ArrayList();
	}

	public List getMappingsToAttributes() {
		return new ArrayList();
	}

	public ContainedObject getReferencedColumn(FKIndexAssociation fkIndexAssociation) {
		return null;
	}

	public FKElement getReferencedColumn() {
		return referencedColumn;
	}

	public void setReferencedColumn(FKElement referencedColumn) {
		this.referencedColumn = referencedColumn;
	}

	/**
	 * ApplyNamingStandards.createPK_Name turns a null abbreviation into empty text.
	 */
	public String getAbbreviation() {
		return null;
	}

	public boolean isSurrogateColumn() {
		return false;
	}

	public String getNotNullConstraintName() {
		return notNullConstraintName;
	}

	public void setNotNullConstraintName(String notNullConstraintName) {
		this.notNullConstraintName = notNullConstraintName;
	}

	public boolean isDependOnFK_AsMandatory() {
		return dependOnFK_AsMandatory;
	}

	public void setDependOnFK_AsMandatory(boolean dependOnFK_AsMandatory) {
		this.dependOnFK_AsMandatory = dependOnFK_AsMandatory;
	}

	public FKIndexAssociation getDependOnForeignKey() {
		return dependOnForeignKey;
	}

	public void setDependOnForeignKey(FKIndexAssociation dependOnForeignKey) {
		this.dependOnForeignKey = dependOnForeignKey;
	}

	public String getDependOnForeignKeyID() {
		return dependOnForeignKeyID;
	}

	public void setDependOnForeignKeyID(String dependOnForeignKeyID) {
		this.dependOnForeignKeyID = dependOnForeignKeyID;
	}

	public boolean isPreviousColumn() {
		return previousColumn;
	}

	public void setPreviousColumn(boolean previousColumn) {
		this.previousColumn = previousColumn;
	}

	public Object getConstraintNotes() {
		return constraintNotes;
	}

	public void setConstraintNotes(Object constraintNotes) {
		this.constraintNotes = constraintNotes;
	}

	public Object getConstraintComment() {
		return constraintComment;
	}

	public void setConstraintComment(Object constraintComment) {
		this.constraintComment = constraintComment;
	}

	public Object getConstraintCommentInRDBMS() {
		return constraintCommentInRDBMS;
	}

	public void setConstraintCommentInRDBMS(Object constraintCommentInRDBMS) {
		this.constraintCommentInRDBMS = constraintCommentInRDBMS;
	}

	public void copyAllRemoteObjectIDsAndPath(Column column) {
	}

	/** A reference of a column to the column it refers to through a foreign key. */
	public static class FKColRefNode {

		/**
		 * Public fields with no constructor or checks; all start null and are filled directly by
		 * whoever builds the node.
		 */
		public FKIndexAssociationReference fkAssociationRef;
		public String refColumnId;
		public String fkAssocId;
		public String remoteTableId;
		public String remoteKeyId;
	}
}
