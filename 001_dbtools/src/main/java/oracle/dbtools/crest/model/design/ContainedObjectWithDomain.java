package oracle.dbtools.crest.model.design;

import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.SensitiveType;
import oracle.dbtools.crest.model.design.constraint.AbstractConstraint;
import oracle.dbtools.crest.model.design.constraint.ConstraintEnumeration;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.DistinctType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.FKElement;

public abstract class ContainedObjectWithDomain extends ContainedObject {

	private CollectionType collectionType;
	private String scopeId;
	private boolean temporaryWriteable;
	private StructuredType structuredType;
	private boolean reference;
	private int use;
	private AbstractConstraint ownValueList;
	private LogicalDatatype logicalDatatype;
	private Object sensitiveTypeDescription;
	private Object defaultValue;
	private boolean restrictedTypeSubstitution;
	private DistinctType distinctType;
	private Object sourceType;
	private Domain domain;
	private boolean allowSubtypeSubstitution;
	private Object constraintName;
	private String dataType;
	private Object formulaDesc;
	private SensitiveType sensitiveType;
	private Object usesDefaultValue;
	private ConstraintEnumeration valueList;

	public ContainedObjectWithDomain(DesignPart designPart) {
		super(designPart);
	}

	public Datatype getDataType() {
		return null;
	}

	public CollectionType getCollectionType() {
		return collectionType;
	}

	public AbstractConstraint getOwnValueList() {
		return ownValueList;
	}

	public LogicalDatatype getLogicalDatatype() {
		return logicalDatatype;
	}

	public void setCollectionType(CollectionType collectionType) {
		this.collectionType = collectionType;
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

	public void copyParametersFrom(ContainedObjectWithDomain containedObjectWithDomain) {
	}

	public void copyDynamicProperties(ContainedObjectWithDomain containedObjectWithDomain) {
	}

	public Object getUsesDefaultValue() {
		return usesDefaultValue;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
	}

	public int getUse() {
		return use;
	}

	public void setTemporaryWriteable(boolean temporaryWriteable) {
		this.temporaryWriteable = temporaryWriteable;
	}

	public void setStructuredType(StructuredType structuredType) {
		this.structuredType = structuredType;
	}

	public boolean isRestrictedTypeSubstitution() {
		return restrictedTypeSubstitution;
	}

	public Domain getDomain() {
		return domain;
	}

	public boolean isReference() {
		return reference;
	}

	public Object getScope() {
		return null;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public StructuredType getStructuredType() {
		return structuredType;
	}

	public ContainedObjectWithDomain getDelegate() {
		return null;
	}

	public boolean isAllowSubtypeSubstitution() {
		return allowSubtypeSubstitution;
	}

	public DistinctType getDistinctType() {
		return distinctType;
	}

	public String getScopeId() {
		return scopeId;
	}

	public List getNestedObjects() {
		return null;
	}

	public Object getSensitiveTypeDescription() {
		return sensitiveTypeDescription;
	}

	public void setReference(boolean reference) {
		this.reference = reference;
	}

	public ContainerWithKeyObject getContainerWithKeyObject() {
		return null;
	}

	public List getPermittedSubTypes() {
		return null;
	}

	public Object getFormulaDesc() {
		return formulaDesc;
	}

	public Object getConstraintName() {
		return constraintName;
	}

	public Object getSourceType() {
		return sourceType;
	}

	public SensitiveType getSensitiveType() {
		return sensitiveType;
	}

	public void setUse(int use) {
		this.use = use;
	}

	public void setOwnValueList(AbstractConstraint ownValueList) {
		this.ownValueList = ownValueList;
	}

	public static Datatype getDataTypeWithDefaults(LogicalDatatype logicalDatatype, Map map, String name) {
		return null;
	}

	public void setLogicalDatatype(LogicalDatatype logicalDatatype) {
		this.logicalDatatype = logicalDatatype;
	}

	public void setSensitiveTypeDescription(Object sensitiveTypeDescription) {
		this.sensitiveTypeDescription = sensitiveTypeDescription;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setRestrictedTypeSubstitution(boolean restrictedTypeSubstitution) {
		this.restrictedTypeSubstitution = restrictedTypeSubstitution;
	}

	public void setDistinctType(DistinctType distinctType) {
		this.distinctType = distinctType;
	}

	public void setSourceType(Object sourceType) {
		this.sourceType = sourceType;
	}

	public void setDataTypeParameter(String name, Object object) {
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public void setAllowSubtypeSubstitution(boolean allowSubtypeSubstitution) {
		this.allowSubtypeSubstitution = allowSubtypeSubstitution;
	}

	public void setConstraintName(Object constraintName) {
		this.constraintName = constraintName;
	}

	public boolean isRefToStructuredType(StructuredType structuredType) {
		return false;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setFormulaDesc(Object formulaDesc) {
		this.formulaDesc = formulaDesc;
	}

	public void setSensitiveType(SensitiveType sensitiveType) {
		this.sensitiveType = sensitiveType;
	}

	public void setUsesDefaultValue(Object usesDefaultValue) {
		this.usesDefaultValue = usesDefaultValue;
	}

	public void setValueList(ConstraintEnumeration valueList) {
		this.valueList = valueList;
	}

	public String getDataType(int index) {
		return null;
	}
}
