/*
 * Resolves the data type of a column or attribute from one of several sources, picked by the
 * integer use. Use 1 combines the logical type with the size, precision and scale texts in the
 * parameters map, uses 2 to 4 return a distinct, structured or collection type, and any other
 * value goes to a domain. getDataType supplies the long name of the selected database and
 * getDataTypeFor does the switch. The class also stores descriptive state such as reference scope,
 * default value, value list, sensitivity data and substitution flags, which callers read and write
 * directly.
 */
package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.SensitiveType;
import oracle.dbtools.crest.model.design.constraint.AbstractConstraint;
import oracle.dbtools.crest.model.design.constraint.ConstraintEnumeration;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.DistinctType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * A contained object with a data type (a column, an attribute). Its use tells where the type
 * comes from: 0 a domain (the design's default domain when none is set), 1 a logical type with
 * its size, precision and scale, 2 a distinct type, 3 a structured type (or a reference to one),
 * 4 a collection type.
 */
public abstract class ContainedObjectWithDomain extends ContainedObject {

	public static final String PARAM_SIZE = "size"; //$NON-NLS-1$
	public static final String PARAM_PRECISION = "precision"; //$NON-NLS-1$
	public static final String PARAM_SCALE = "scale"; //$NON-NLS-1$

	/**
	 * Any value outside 1 to 4, including the initial 0, selects the domain branch of
	 * getDataTypeFor.
	 */
	private int use;
	private Domain domain;
	private LogicalDatatype logicalDatatype;
	private DistinctType distinctType;
	private StructuredType structuredType;
	private CollectionType collectionType;
	private boolean reference;
	// size, precision and scale of the logical type, as text ("20", "20 CHAR", "10", "2")
	private final Map<String, String> parameters = new TreeMap<String, String>();
	private final List permittedSubTypes = new ArrayList();
	private String scopeId;
	private boolean temporaryWriteable;
	private AbstractConstraint ownValueList;
	private Object sensitiveTypeDescription;
	private SensitiveType sensitiveType;
	private Object defaultValue;
	private Object usesDefaultValue;
	private boolean restrictedTypeSubstitution;
	private boolean allowSubtypeSubstitution;
	private Object sourceType;
	private Object constraintName;
	// the type text of an object that only shows a type (a view column)
	protected String dataType;
	private Object formulaDesc;

	public ContainedObjectWithDomain(DesignPart designPart) {
		super(designPart);
	}

	public int getUse() {
		return use;
	}

	public void setUse(int use) {
		this.use = use;
	}

	/** The data type of the object for the selected database. */
	public Datatype getDataType() {
		RDBMSType type = getSelectedRDBMSType();
		// With no selected database, a null name is passed on unchanged to whichever type source
		// use selects.
		return getDataTypeFor(type == null ? null : type.getLongName());
	}

	/** The data type of the object for the named database (its family or its long name). */
	protected Datatype getDataTypeFor(String rdbmsName) {
		// Worked cases: use 1 with a logical type and parameters {size="20"} yields
		// createDataType(name, that map); use 1 with no logical type yields UNKNOWN_TYPE. Uses 2,
		// 3 and 4 return their field even when it is null, and use 0 goes to the domain.
		switch (use) {
		case 1:
			return getDataTypeWithDefaults(logicalDatatype, parameters, rdbmsName);
		case 2:
			return distinctType;
		case 3:
			return structuredType;
		case 4:
			return collectionType;
		default:
			// This branch needs the object to belong to a design whose domain set has a default
			// domain whenever no domain of its own is set.
			Domain dom = domain != null ? domain : getDesign().getDomainSet().getDefaultDomain();
			return dom.getDataType(rdbmsName);
		}
	}

	/**
	 * The native type of the logical type with the parameters for the database; the logical type
	 * "unknown" stands for a missing one.
	 */
	public static Datatype getDataTypeWithDefaults(LogicalDatatype logicalDatatype, Map map, String name) {
		// A missing logical type yields the one shared UNKNOWN_TYPE constant, not a new data type
		// object.
		if (logicalDatatype == null) {
			return LogicalDatatype.UNKNOWN_TYPE;
		}
		return logicalDatatype.createDataType(name, map);
	}

	public void setDataTypeParameter(String name, String value) {
		// A null value removes the entry, so setDataTypeParameter(PARAM_SCALE, null) makes
		// getScale return null. The map is a TreeMap with natural ordering, so a null name throws
		// NullPointerException.
		if (value == null) {
			parameters.remove(name);
		} else {
			parameters.put(name, value);
		}
	}

	public String getSize() {
		return parameters.get(PARAM_SIZE);
	}

	public String getPrecision() {
		return parameters.get(PARAM_PRECISION);
	}

	public String getScale() {
		return parameters.get(PARAM_SCALE);
	}

	/** Takes the size, precision and scale of the other object. */
	public void copyParametersFrom(ContainedObjectWithDomain other) {
		// Clearing first keeps keys the other object lacks, such as an old scale, from lingering.
		// other must be a different object: passing this object clears its map before copying from
		// it, leaving it empty.
		parameters.clear();
		parameters.putAll(other.parameters);
	}

	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public LogicalDatatype getLogicalDatatype() {
		return logicalDatatype;
	}

	public void setLogicalDatatype(LogicalDatatype logicalDatatype) {
		this.logicalDatatype = logicalDatatype;
	}

	public DistinctType getDistinctType() {
		return distinctType;
	}

	public void setDistinctType(DistinctType distinctType) {
		this.distinctType = distinctType;
	}

	public StructuredType getStructuredType() {
		return structuredType;
	}

	public void setStructuredType(StructuredType structuredType) {
		this.structuredType = structuredType;
	}

	public CollectionType getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(CollectionType collectionType) {
		this.collectionType = collectionType;
	}

	/** Whether the object is a reference (REF) to its structured type. */
	public boolean isReference() {
		return reference;
	}

	public void setReference(boolean reference) {
		this.reference = reference;
	}

	public boolean isRefToStructuredType(StructuredType structuredType) {
		// True only when use is 3, the reference flag is set and the structured type is that very
		// instance, compared by identity.
		return use == 3 && reference && this.structuredType == structuredType;
	}

	/** The subtypes of the structured type that the object may hold. */
	public List getPermittedSubTypes() {
		// Returns the live list itself, so changes made by callers are kept by this object.
		return permittedSubTypes;
	}

	/** The objects nested in this one (the attributes of its structured type). */
	public List getNestedObjects() {
		List list = new ArrayList();
		// Builds a fresh list on every call by scanning all nested elements of the container and
		// keeping those whose parent is this object by identity. Every element must be a
		// ContainedObject for the cast, and the list is empty when there is no container.
		if (getContainer() != null) {
			for (Object o : getContainer().getNestedElements()) {
				if (((ContainedObject) o).getParentObject() == this) {
					list.add(o);
				}
			}
		}
		return list;
	}

	public ContainerWithKeyObject getContainerWithKeyObject() {
		// Null both when there is no container and when the container keeps no keys.
		return getContainer() instanceof ContainerWithKeyObject ? (ContainerWithKeyObject) getContainer() : null;
	}

	/** The object this one stands for (a foreign key's column for the referenced one); none here. */
	public ContainedObjectWithDomain getDelegate() {
		return null;
	}

	/** The table or entity a reference is scoped to, found by its ID. */
	public Object getScope() {
		// Resolves through the design-wide ID map, so the result is null when no scope ID is set
		// or when no registered object has that ID.
		return scopeId == null ? null : getDesign().getDesignObject(scopeId);
	}

	public String getScopeId() {
		return scopeId;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
	}

	/** The type text of an object that only shows a type. */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/** The type text for the nesting level; the text the object shows. */
	public String getDataType(int nestedLevel) {
		// nestedLevel does not affect the result. Set type text wins; otherwise String.valueOf
		// turns a null data type into the text "null".
		return dataType != null ? dataType : String.valueOf(getDataType());
	}

	public void setTemporaryWriteable(boolean temporaryWriteable) {
		this.temporaryWriteable = temporaryWriteable;
	}

	public AbstractConstraint getOwnValueList() {
		return ownValueList;
	}

	public void setOwnValueList(AbstractConstraint ownValueList) {
		this.ownValueList = ownValueList;
	}

	/** The list of values the object may take: its own value list. */
	public void setValueList(ConstraintEnumeration valueList) {
		// Writes the same field as setOwnValueList, so either setter decides what getOwnValueList
		// returns.
		this.ownValueList = valueList;
	}

	public Object getSensitiveTypeDescription() {
		return sensitiveTypeDescription;
	}

	public void setSensitiveTypeDescription(Object sensitiveTypeDescription) {
		this.sensitiveTypeDescription = sensitiveTypeDescription;
	}

	public SensitiveType getSensitiveType() {
		return sensitiveType;
	}

	public void setSensitiveType(SensitiveType sensitiveType) {
		this.sensitiveType = sensitiveType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Object getUsesDefaultValue() {
		return usesDefaultValue;
	}

	public void setUsesDefaultValue(Object usesDefaultValue) {
		this.usesDefaultValue = usesDefaultValue;
	}

	public boolean isRestrictedTypeSubstitution() {
		return restrictedTypeSubstitution;
	}

	public void setRestrictedTypeSubstitution(boolean restrictedTypeSubstitution) {
		this.restrictedTypeSubstitution = restrictedTypeSubstitution;
	}

	public boolean isAllowSubtypeSubstitution() {
		return allowSubtypeSubstitution;
	}

	public void setAllowSubtypeSubstitution(boolean allowSubtypeSubstitution) {
		this.allowSubtypeSubstitution = allowSubtypeSubstitution;
	}

	public Object getSourceType() {
		return sourceType;
	}

	public void setSourceType(Object sourceType) {
		this.sourceType = sourceType;
	}

	public Object getConstraintName() {
		return constraintName;
	}

	public void setConstraintName(Object constraintName) {
		this.constraintName = constraintName;
	}

	public Object getFormulaDesc() {
		return formulaDesc;
	}

	public void setFormulaDesc(Object formulaDesc) {
		this.formulaDesc = formulaDesc;
	}
}
