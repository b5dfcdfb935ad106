package oracle.dbtools.crest.model.design.relational;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;

public abstract class FKElement extends ContainedObjectWithDomain {

	public String nativeDataType;
	private boolean dependOnFK_AsMandatory;
	private boolean mandatory;
	private String notNullConstraintName;
	private FKIndexAssociation dependOnForeignKey;
	private String dependOnForeignKeyID;
	private String dataTypeSize;
	private String dataTypePrecision;
	private String dataTypeScale;
	private boolean shouldMerge;
	private FKElement referencedColumn;
	private LogicalDatatype logicalDatatype;
	private Object constraintNotes;
	private Object constraintComment;
	private Object constraintCommentInRDBMS;
	private boolean previousColumn;

	public FKElement(DesignPart designPart) {
		super(designPart);
	}

	public void addFKAssociation(FKElement fkElement, FKIndexAssociation fkIndexAssociation) {
	}

	public boolean isReferingTo(FKIndexAssociation fkIndexAssociation, FKElement fkElement) {
		return false;
	}

	public void removeFKAssociation(String name) {
	}

	public int getAssociationsCount() {
		return 0;
	}

	public Collection getFKAssociationsForDelegate(String name) {
		return null;
	}

	public boolean isInMandatoryFK() {
		return false;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setDependOnFK_AsMandatory(boolean dependOnFK_AsMandatory) {
		this.dependOnFK_AsMandatory = dependOnFK_AsMandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isPKElement() {
		return false;
	}

	public boolean isFKColumn() {
		return false;
	}

	public boolean hasEqulaDataType(FKElement fkElement) {
		return false;
	}

	public boolean hasSimilarDataType(FKElement fkElement) {
		return false;
	}

	public boolean isReferingTo(FKElement fkElement) {
		return false;
	}

	public ContainedObject getReferencedColumn(FKIndexAssociation fkIndexAssociation) {
		return null;
	}

	public String getAbbreviation() {
		return null;
	}

	public String getNotNullConstraintName() {
		return notNullConstraintName;
	}

	public void setNotNullConstraintName(String notNullConstraintName) {
		this.notNullConstraintName = notNullConstraintName;
	}

	public boolean isSurrogateColumn() {
		return false;
	}

	public Set getValues() {
		return null;
	}

	public void setDependOnForeignKey(FKIndexAssociation dependOnForeignKey) {
		this.dependOnForeignKey = dependOnForeignKey;
	}

	public void setDependOnForeignKeyID(String dependOnForeignKeyID) {
		this.dependOnForeignKeyID = dependOnForeignKeyID;
	}

	public boolean isPartOfFKIndexAssociation(FKIndexAssociation fkIndexAssociation) {
		return false;
	}

	public List getAllFKs() {
		return null;
	}

	public boolean isFKElement() {
		return false;
	}

	public List getAllDelegatesAndFK() {
		return null;
	}

	public String getDatatypeString(String name) {
		return null;
	}

	public Collection getRefColAndAssocIDs() {
		return null;
	}

	public List getMappingsToAttributes() {
		return null;
	}

	public String getNativeDataType() {
		return null;
	}

	public void setNativeDataType(String nativeDataType) {
	}

	public LogicalDatatype getLogicalDatatype() {
		return logicalDatatype;
	}

	public Object getSize() {
		return null;
	}

	public Object getPrecision() {
		return null;
	}

	public Object getScale() {
		return null;
	}

	public CollectionType getCollectionType() {
		return null;
	}

	public Object getConstraintNotes() {
		return constraintNotes;
	}

	public Object getConstraintComment() {
		return constraintComment;
	}

	public Object getConstraintCommentInRDBMS() {
		return constraintCommentInRDBMS;
	}

	public void copyParametersFrom(FKElement fkElement) {
	}

	public String getConstraintsText() {
		return null;
	}

	public boolean isInOptionalFK() {
		return false;
	}

	public void setDataTypeSize(String dataTypeSize) {
		this.dataTypeSize = dataTypeSize;
	}

	public void setDataTypePrecision(String dataTypePrecision) {
		this.dataTypePrecision = dataTypePrecision;
	}

	public void setDataTypeScale(String dataTypeScale) {
		this.dataTypeScale = dataTypeScale;
	}

	public Index getIndex() {
		return null;
	}

	public void setShouldMerge(boolean shouldMerge) {
		this.shouldMerge = shouldMerge;
	}

	public boolean isSystemObject() {
		return false;
	}

	public void copyAllRemoteObjectIDsAndPath(Column column) {
	}

	public boolean isDependOnFK_AsMandatory() {
		return dependOnFK_AsMandatory;
	}

	public String getDependOnForeignKeyID() {
		return dependOnForeignKeyID;
	}

	public boolean isPreviousColumn() {
		return previousColumn;
	}

	public void setReferencedColumn(FKElement referencedColumn) {
		this.referencedColumn = referencedColumn;
	}

	public FKIndexAssociation getDependOnForeignKey() {
		return dependOnForeignKey;
	}

	public void setLogicalDatatype(LogicalDatatype logicalDatatype) {
		this.logicalDatatype = logicalDatatype;
	}

	public void setConstraintNotes(Object constraintNotes) {
		this.constraintNotes = constraintNotes;
	}

	public void setConstraintComment(Object constraintComment) {
		this.constraintComment = constraintComment;
	}

	public void setConstraintCommentInRDBMS(Object constraintCommentInRDBMS) {
		this.constraintCommentInRDBMS = constraintCommentInRDBMS;
	}

	public void moveToIndex(Index index) {
	}

	public FKElement getReferencedColumn() {
		return referencedColumn;
	}

	public void setPreviousColumn(boolean previousColumn) {
		this.previousColumn = previousColumn;
	}

	public static class FKColRefNode {

		public FKIndexAssociationReference fkAssociationRef;
		public String refColumnId;
		public String fkAssocId;
		public String remoteTableId;
		public String remoteKeyId;
	}

	/**
	 * Records that this element references column rfColId through FK fkId; elements that hold no
	 * references (view columns) ignore it, columns override it.
	 */
	public void addFKAssociation(String rfColId, String fkId) {
	}
}
