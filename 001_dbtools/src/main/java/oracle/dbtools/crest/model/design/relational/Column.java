/*
 * Holds the design-time state of one relational column and keeps its foreign-key links in allrefs,
 * a collection of FKElement.FKColRefNode entries. Each entry names an association, by ID or by an
 * FKIndexAssociationReference, together with the ID of the referenced column on the remote side.
 * Lookups such as getAllFKs, getReferencedColumn and getRefColAndAssocIDs turn those IDs into
 * objects through the keys of the containing object, so they find nothing until the column sits in
 * a container that has keys. The fields fkAssociationId, fkAssociationReference and
 * referencedColumnId mirror one allrefs entry, and adding or removing associations updates them.
 * Dependent-column descriptors tie this column's discriminator values to other columns, and copy
 * moves the whole state, including domain, constraints, nested columns and descriptors, onto
 * another Column.
 */
package oracle.dbtools.crest.model.design.relational;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.crest.model.MaskTemplate;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.constraint.AVT;
import oracle.dbtools.crest.model.design.constraint.AbstractConstraint;
import oracle.dbtools.crest.model.design.constraint.CheckConstraint;
import oracle.dbtools.crest.model.design.constraint.ConstraintEnumeration;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.util.GUID;

public class Column extends FKElement {
    
	
    private String abbreviation = ""; 
	
	/**
	 * Boxed and initialised to FALSE, so isComputed returns a non-null Boolean unless a caller
	 * later stores null through setComputed.
	 */
	private Boolean computed = Boolean.FALSE;
	
	/**
	 * Left null until set, so isContainsPII and the sensitive-information getter can return null,
	 * and callers that unbox the result must check for null first.
	 */
	private Boolean containsPII;
	
	private Boolean containsSensitiveInformation;
    
    /**
     * Starting display style for the form and report defaults; copy hands it to the target
     * unchanged along with the other default* presentation fields.
     */
    private String defaultdisplayAs = "Text";
    
    private boolean defaultdisplayedOnForms = true;

    private boolean defaultdisplayedOnReports = true;

	private Integer defaultFormdisplayWidth;
    
    private Integer defaultFormHeight;
    
    private Integer defaultFormMaximumWidth;
    
    private String defaultFormatMask;

    private String defaultHelpText;

    private String defaultLabel;

    private boolean defaultReadOnly = false;

    /**
     * Also boxed and null until set; copy does not transfer it, unlike maskingType and
     * maskTemplate.
     */
    private Boolean maskData;
    
    private String maskingType = "";
    
    private MaskTemplate maskTemplate;
    
    /**
     * True for columns built from only a design part; both foreign-key constructors set it to
     * false, and copy passes the flag on.
     */
    private boolean previousColumn = true;

    private boolean autoIncrementColumn = false;

    /**
     * Setting this to true through setIdentityColumn also turns autoIncrementColumn on, so an
     * identity column is always treated as auto-increment.
     */
    private boolean identityColumn = false;
    
    private boolean autoIncrementGenerateAlways = false;
    
    private String autoIncrementStartWith = "";
    
    /**
     * Starts at 1, while the start, minimum and maximum values are kept as text and start empty.
     */
    private Integer autoIncrementIncrementBy = 1;
    
    private String autoIncrementMinValue = "";
    
    private String autoIncrementMaxValue = "";
    
    private boolean autoIncrementCycle = false;
    
    private boolean autoIncrementDisableCache = false;
    
    /**
     * Stays null until set, independently of the autoIncrementDisableCache flag.
     */
    private Integer autoIncrementCache;

    private boolean autoIncrementOrder = false;

    private boolean defaultOnNull = false;
    
    private String autoIncrementSequenceName;
    
    private String autoIncrementTriggerName;

    /**
     * Defaults to true, unlike the other auto-increment booleans, which start false.
     */
    private boolean autoIncrementGenerateTrigger = true;

    private String notNullConstraintName;

    /**
     * Kept as text; isGenerateConstraintInDDL treats it as true only when it equals YES ignoring
     * case, and the boolean setter writes YES or NO.
     */
    private String generateConstraintInDDL = "YES"; 

	private boolean isDiscriminatorColumn = false;
	
	private boolean isSurrogateColumn = false;
	
	private boolean isRelationshipColumn = false;
	
	/**
	 * Stored ID of the association this column depends on; getDependOnForeignKey resolves it
	 * lazily into dependOnForeignKey, and getDependOnForeignKeyID refreshes it from that object
	 * while the object is not removed.
	 */
	private String dependOnForeignKeyID;
	
	private boolean dependOnFK_Mandatory = false;
	
	/**
	 * Created lazily by getFKAssociationMaps, which hands out this live list rather than a copy.
	 */
	private List associations;
	
	/**
	 * Holds DependentColumnDescriptor objects; created lazily by getDependentColumnDescriptors and
	 * pruned in place by validateDependentColumnsDescriptors.
	 */
	private List /*DependentColumnDescriptor*/ dependentColumns;
	
    /**
     * One FKColRefNode per foreign-key link this column takes part in; its size drives
     * getAssociationsCount, isFKColumn and isFKElement.
     */
    private Collection allrefs = new ArrayList();
    
    /**
     * With fkAssociationReference and referencedColumnId this forms the primary reference, taken
     * from the first entry when allrefs was empty and reset from the first remaining entry after a
     * removal.
     */
    private String fkAssociationId;
    
    private FKIndexAssociationReference fkAssociationReference;
    
    private String referencedColumnId;

    /**
     * While null, getDelegate falls back to getReferencedColumn.
     */
    private FKElement delegate = null;
    
	private boolean jsonColumn = false;
    
	private String jsonDataGuide = "";
    
	/**
	 * Cache for the association named by dependOnForeignKeyID; filled on first successful lookup
	 * in getDependOnForeignKey.
	 */
	private FKIndexAssociation dependOnForeignKey;
	
    /**
     * getIdentityGeneration returns only ALWAYS or BY DEFAULT, chosen by
     * autoIncrementGenerateAlways; the ON NULL text is offered as a constant for other code.
     */
    public final static String IDENTITY_GENERATION_ALWAYS = "ALWAYS";
    
    public final static String IDENTITY_GENERATION_BY_DEFAULT = "BY DEFAULT";
    
    public final static String IDENTITY_GENERATION_BY_DEFAULT_ON_NULL = "BY DEFAULT ON NULL";

	public final static String MT_NOT_DEFINED = "";
	
	public final static String MT_NO = "NO";
	
	public final static String MT_NONE = "NONE";
	
	public final static String MT_FULL = "FULL";
	
	public final static String MT_PARTIAL = "PARTIAL";
	
	public final static String MT_RANDOM = "RANDOM";
	
	public final static String MT_REGEXP = "REGEXP";
	
	public final static String MT_TEST = "TEST";
    
    /**
     * Values offered for maskingType, starting with the empty not-defined value; setMaskingType
     * does not check its argument against this array.
     */
    public final static String MASKING_TYPES[] = {MT_NOT_DEFINED, MT_FULL, MT_NO, MT_PARTIAL, MT_RANDOM, MT_REGEXP, MT_TEST};
    
    /**
     * Local values of the not-null and check constraint state flags; the getters use them only
     * when no ColumnProxyOracle is attached, and the setters always update them as well as any
     * proxy.
     */
    private boolean nncDeferrable = false;
    
    private boolean nncInitiallyImediate = true;
    
    private boolean nncEnable = true;
    
    private boolean nncValidate = true;
    
    private boolean checkDeferrable = false;
    
    private boolean checkInitiallyImediate = true;
    
    private boolean checkEnable = true;
    
    private boolean checkValidate = true;
    
    /**
     * Plain column with no foreign-key links; allrefs stays empty and previousColumn stays true.
     */
    public Column(DesignPart designPart) {
        super(designPart);
    }
    
    /**
     * Builds a foreign-key column linked through an association reference; the link is recorded
     * both in the primary fields and as the first allrefs entry, which carries the reference and
     * not an association ID.
     */
    public Column(DesignPart designPart, FKElement refColumn, FKIndexAssociationReference fkReference) {
        super(designPart);
        this.fkAssociationReference = fkReference;
        this.referencedColumnId = refColumn.getObjectID();
        // The entry's fkAssocId is left unset here; getAllFKs and getRefColAndAssocIDs later fill
        // it from the reference object.
        FKElement.FKColRefNode ref = new FKElement.FKColRefNode();
        ref.fkAssociationRef = fkReference;
        ref.refColumnId = refColumn.getObjectID();
        allrefs.add(ref);
        setPreviousColumn(false);
    }
    
    /**
     * Same as the constructor above, but the link names the association by its object ID, so
     * lookups can resolve it at once through the container's keys.
     */
    public Column(DesignPart designPart, FKElement refColumn, FKIndexAssociation fkAssoc) {
        super(designPart);
        this.fkAssociationId = fkAssoc.getObjectID();
        this.referencedColumnId = refColumn.getObjectID();
        FKElement.FKColRefNode ref = new FKElement.FKColRefNode();
        ref.fkAssocId = fkAssoc.getObjectID();
        ref.refColumnId = refColumn.getObjectID();
        allrefs.add(ref);
        setPreviousColumn(false);
    }
    
    @Override
    public String getAbbreviation() {
        return abbreviation;
    }
    
    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }
 
    
    /**
     * Returns the boxed value, so a stored null is passed straight through to the caller.
     */
    public Boolean isComputed() {
        return computed;
    }
    
    public void setComputed(Boolean computed) {
        this.computed = computed;
    }

	public Boolean isContainsPII() {
		return containsPII;
	}
	
	public void setContainsPII(Boolean containsPII) {
		this.containsPII = containsPII;
	}
	
	public Boolean isContainsSensitiveInformation() {
		return containsSensitiveInformation;
	}
	
	public void setContainsSensitiveInformation(Boolean containsSensitiveInformation) {
		this.containsSensitiveInformation = containsSensitiveInformation;
	}

    public String getDefaultDisplayAs() {
        return defaultdisplayAs;
    }
    public void setDefaultDisplayAs(String defaultdisplayAs) {
        this.defaultdisplayAs = defaultdisplayAs;
    }
    public boolean isDefaultDisplayedOnForms() {
        return defaultdisplayedOnForms;
    }
    public void setDefaultDisplayedOnForms(boolean defaultdisplayedOnForms) {
        this.defaultdisplayedOnForms = defaultdisplayedOnForms;
    }
    public boolean isDefaultDisplayedOnReports() {
        return defaultdisplayedOnReports;
    }
    public void setDefaultDisplayedOnReports(boolean defaultdisplayedOnReports) {
        this.defaultdisplayedOnReports = defaultdisplayedOnReports;
    }
    public Integer getDefaultFormDisplayWidth() {
        return defaultFormdisplayWidth;
    }
    public void setDefaultFormDisplayWidth(Integer defaultFormdisplayWidth) {
        this.defaultFormdisplayWidth = defaultFormdisplayWidth;
    }
    public Integer getDefaultFormHeight() {
        return defaultFormHeight;
    }
    public void setDefaultFormHeight(Integer defaultFormHeight) {
        this.defaultFormHeight = defaultFormHeight;
    }
    public Integer getDefaultFormMaximumWidth() {
        return defaultFormMaximumWidth;
    }
    public void setDefaultFormMaximumWidth(Integer defaultFormMaximumWidth) {
        this.defaultFormMaximumWidth = defaultFormMaximumWidth;
    }
    public String getDefaultFormatMask() {
        return defaultFormatMask;
    }
    public void setDefaultFormatMask(String defaultFormatMask) {
        this.defaultFormatMask = defaultFormatMask;
    }
    public String getDefaultHelpText() {
        return defaultHelpText;
    }
    public void setDefaultHelpText(String defaultHelpText) {
        this.defaultHelpText = defaultHelpText;
    }
    public String getDefaultLabel() {
        return defaultLabel;
    }
    public void setDefaultLabel(String defaultLabel) {
        this.defaultLabel = defaultLabel;
    }
    public boolean isDefaultReadOnly() {
        return defaultReadOnly;
    }
    public void setDefaultReadOnly(boolean defaultReadOnly) {
        this.defaultReadOnly = defaultReadOnly;
    }
    
    public Boolean isMaskData() {
        return maskData;
    }
    
    public void setMaskData(Boolean maskData) {
        this.maskData = maskData;
    }
    
    public String getMaskingType() {
        return maskingType;
    }
    
    public void setMaskingType(String maskingType) {
        this.maskingType = maskingType;
    }
    
    public MaskTemplate getMaskTemplate() {
        return maskTemplate;
    }
    
    public void setMaskTemplate(MaskTemplate maskTemplate) {
        this.maskTemplate = maskTemplate;
    }
    
	/**
	 * Reports whether the column was created without a foreign-key source; both foreign-key
	 * constructors clear this.
	 */
	@Override
	public boolean isPreviousColumn() {
		return previousColumn;
	}
	
	public void setPreviousColumn(boolean previousColumn) {
		this.previousColumn = previousColumn;
	}

	public boolean isAutoIncrementColumn() {
		return autoIncrementColumn;
	}

	public void setAutoIncrementColumn(boolean autoIncrementColumn) {
		this.autoIncrementColumn = autoIncrementColumn;
	}

	public boolean isIdentityColumn() {
		return identityColumn;
	}

	/**
	 * Turning identity on forces auto-increment on as well; turning it off leaves
	 * autoIncrementColumn unchanged, so a former identity column stays auto-increment until
	 * cleared separately.
	 */
	public void setIdentityColumn(boolean identityColumn) {
		this.identityColumn = identityColumn;
		if (identityColumn) {
			if (!autoIncrementColumn) {
				autoIncrementColumn = true;
			}
		}
	}

    public boolean isAutoIncrementGenerateAlways() {
		return autoIncrementGenerateAlways;
	}

	/**
	 * For an identity column, generate-always and default-on-null exclude each other, so switching
	 * generate-always on clears defaultOnNull; on a non-identity column defaultOnNull is
	 * untouched.
	 */
	public void setAutoIncrementGenerateAlways(boolean autoIncrementGenerateAlways) {
		this.autoIncrementGenerateAlways = autoIncrementGenerateAlways;
		if (autoIncrementGenerateAlways) {
			if (isIdentityColumn()) {
				setDefaultOnNull(false);
			}
		}
	}

	public String getAutoIncrementStartWith() {
		return autoIncrementStartWith;
	}

	public void setAutoIncrementStartWith(String autoIncrementStartWith) {
		this.autoIncrementStartWith = autoIncrementStartWith;
	}

	public Integer getAutoIncrementIncrementBy() {
		return autoIncrementIncrementBy;
	}

	public void setAutoIncrementIncrementBy(Integer autoIncrementIncrementBy) {
		this.autoIncrementIncrementBy = autoIncrementIncrementBy;
	}

	public String getAutoIncrementMinValue() {
		return autoIncrementMinValue;
	}

	public void setAutoIncrementMinValue(String autoIncrementMinValue) {
		this.autoIncrementMinValue = autoIncrementMinValue;
	}

	public String getAutoIncrementMaxValue() {
		return autoIncrementMaxValue;
	}

	public void setAutoIncrementMaxValue(String autoIncrementMaxValue) {
		this.autoIncrementMaxValue = autoIncrementMaxValue;
	}

	public boolean isAutoIncrementCycle() {
		return autoIncrementCycle;
	}

	public void setAutoIncrementCycle(boolean autoIncrementCycle) {
		this.autoIncrementCycle = autoIncrementCycle;
	}

	public boolean isAutoIncrementDisableCache() {
		return autoIncrementDisableCache;
	}

	public void setAutoIncrementDisableCache(boolean autoIncrementDisableCache) {
		this.autoIncrementDisableCache = autoIncrementDisableCache;
	}

	public Integer getAutoIncrementCache() {
		return autoIncrementCache;
	}

	public void setAutoIncrementCache(Integer autoIncrementCache) {
		this.autoIncrementCache = autoIncrementCache;
	}

    public boolean isAutoIncrementOrder() {
		return autoIncrementOrder;
	}

	public void setAutoIncrementOrder(boolean autoIncrementOrder) {
		this.autoIncrementOrder = autoIncrementOrder;
	}

	public String getAutoIncrementSequenceName() {
		return autoIncrementSequenceName;
	}

	public void setAutoIncrementSequenceName(String autoIncrementSequenceName) {
		this.autoIncrementSequenceName = autoIncrementSequenceName;
	}

	public String getAutoIncrementTriggerName() {
		return autoIncrementTriggerName;
	}

	public void setAutoIncrementTriggerName(String autoIncrementTriggerName) {
		this.autoIncrementTriggerName = autoIncrementTriggerName;
	}

	public boolean isAutoIncrementGenerateTrigger() {
		return autoIncrementGenerateTrigger;
	}

	public void setAutoIncrementGenerateTrigger(boolean autoIncrementGenerateTrigger) {
		this.autoIncrementGenerateTrigger = autoIncrementGenerateTrigger;
	}

	@Override
	public String getNotNullConstraintName() {
		return notNullConstraintName;
	}

	@Override
	public void setNotNullConstraintName(String notNullConstraintName) {
		this.notNullConstraintName = notNullConstraintName;
	}

	public String getGenerateConstraintInDDL() {
		return generateConstraintInDDL;
	}
	
	public void setGenerateConstraintInDDL(String generateConstraintInDDL) {
		this.generateConstraintInDDL = generateConstraintInDDL;
	}

	public boolean isDiscriminatorColumn() {
		return isDiscriminatorColumn;
	}
	
	public void setDiscriminatorColumn(boolean isDiscriminatorColumn) {
		this.isDiscriminatorColumn = isDiscriminatorColumn;
	}
	
	@Override
	public boolean isSurrogateColumn() {
		return isSurrogateColumn;
	}
	
	public void setSurrogateColumn(boolean isSurrogateColumn) {
		this.isSurrogateColumn = isSurrogateColumn;
	}
	
	public boolean isRelationshipColumn() {
		return isRelationshipColumn;
	}
	
	public void setRelationshipColumn(boolean isRelationshipColumn) {
		this.isRelationshipColumn = isRelationshipColumn;
	}
	
	/**
	 * Creates the list on first use and returns the live list, so callers add and remove entries
	 * directly.
	 */
	public List getFKAssociationMaps() {
		if (associations == null) {
			associations = new ArrayList();
		}
		return associations;
	}
	
	/**
	 * Casts the design part, so it assumes the column belongs to a RelationalDesign; any other
	 * design part gives a ClassCastException.
	 */
	public RelationalDesign getRelationalModel() {
		return (RelationalDesign)getDesignPart();
	}
	
	/**
	 * Casts the container, so it assumes the column is held by a Table or by no container at all.
	 */
	public Table getTable() {
		return (Table)getContainer();
	}
	
	/**
	 * Gives the schema of the owning table, or an empty string when the column is not in a table.
	 */
	public String getTableSchemaName() {
		if (getTable() != null) {
			return getTable().getSchema();
		}
		return "";
	}
	
	/**
	 * Links one discriminator value of the owner column to a dependent column, with flags saying
	 * whether that column becomes mandatory or depends on the value; the private constructor means
	 * new ones come only from createDependentColumnDescriptor, which binds the owner.
	 */
	public static class DependentColumnDescriptor {
		
		Column owner;
		
		Column column;
		
		String columnID;
		
		String id;
		
		String discriminatorValue;
		
		boolean dependAsMandatory = false;
		
		boolean dependOnValue = false;
		
		private DependentColumnDescriptor(Column owner) {
			this.owner = owner;
		}
		
		public Column getColumn() {
			// Resolves again when nothing is cached or the cached column was removed, provided
			// columnID is set; with columnID null it returns whatever is cached, even a removed
			// column.
			if ((column == null || column.isRemoved())  && columnID != null) {
				Table table = owner.getTable();
				if (table != null) {
					// The owner's table is searched first; only a column outside any table falls
					// back to a lookup across the whole design.
					column = (Column)table.getElementByID(getColumnID());
				}
				else {
					column = (Column)owner.getDesign().getDesignObject(columnID);
				}
			}
			return column;
		}
	
		public void setColumn(Column column) {
			this.column = column;
		}
	
		public String getColumnID() {
			return columnID;
		}
	
		public void setColumnID(String columnID) {
			this.columnID = columnID;
		}
	
		public String getDiscriminatorValue() {
			return discriminatorValue;
		}
	
		public void setDiscriminatorValue(String discriminatorValue) {
			this.discriminatorValue = discriminatorValue;
		}
	
		public boolean isDependAsMandatory() {
			return dependAsMandatory;
		}
	
		public void setDependAsMandatory(boolean dependAsMandatory) {
			this.dependAsMandatory = dependAsMandatory;
		}
		
		public Column getOwner() {
			return owner;
		}
	
		public boolean isDependOnValue() {
			return dependOnValue;
		}
	
		public void setDependOnValue(boolean dependOnValue) {
			this.dependOnValue = dependOnValue;
		}
		
		public String getID() {
			if (id == null) {
				// The ID is generated on the first call and kept, so later calls and backupTo see
				// the same value.
				this.id = (new GUID()).toString();
			}
			return id;
		}
		
		public void setID(String id) {
			this.id = id;
		}
	
		/**
		 * Copies the column ID, discriminator value and both flags but not the ID or the cached
		 * Column, so the target resolves its column again from the ID.
		 */
		public void copy(DependentColumnDescriptor desc) {
			desc.setColumnID(getColumnID());
			desc.setDiscriminatorValue(getDiscriminatorValue());
			desc.setDependOnValue(isDependOnValue());
			desc.setDependAsMandatory(isDependAsMandatory());
		}
		
		/**
		 * Like copy, but also carries the descriptor ID; getID here generates one first if this
		 * descriptor had none.
		 */
		public void backupTo(DependentColumnDescriptor desc) {
			copy(desc);
			desc.setID(getID());
		}
	}
	
	/**
	 * Live list, created on first use; addDependentColumnDescriptor is the path that prevents
	 * duplicate discriminator and column pairs.
	 */
	public List<DependentColumnDescriptor> getDependentColumnDescriptors() {
		if (dependentColumns == null) {
			dependentColumns = new ArrayList();
		}
		return dependentColumns;
	}
	
	/**
	 * Returns a new list, so changes to it do not touch the stored descriptors; a null
	 * discriminator value yields an empty list.
	 */
	public List<DependentColumnDescriptor> getDependentColumnDescriptors(String discriminatorValue) {
		List list = new ArrayList();
		if (discriminatorValue != null) {
			Iterator it = getDependentColumnDescriptors().iterator();
			while (it.hasNext()) {
				DependentColumnDescriptor desc = (DependentColumnDescriptor)it.next();
				if (discriminatorValue.equals(desc.getDiscriminatorValue())) {
					list.add(desc);
				}
			}
		}
		return list;
	}
	
	/**
	 * Keys the matches by dependent column ID; if two descriptors for the same value share a
	 * column ID, the later one in list order replaces the earlier in the map.
	 */
	public Map getDependentColumnDescriptorsMap(String discriminatorValue) {
		Map map = new HashMap();
		if (discriminatorValue != null) {
			Iterator it = getDependentColumnDescriptors().iterator();
			while (it.hasNext()) {
				DependentColumnDescriptor desc = (DependentColumnDescriptor)it.next();
				if (discriminatorValue.equals(desc.getDiscriminatorValue())) {
					map.put(desc.getColumnID(), desc);
				}
			}
		}
		return map;
	}
	
	/**
	 * Matches on column ID only, ignoring discriminator values, and returns the first hit in list
	 * order or null.
	 */
	public static DependentColumnDescriptor getDependentColumnDescriptor(List<DependentColumnDescriptor> list, String dependentColumnID) {
		Iterator it = list.iterator();
		while (it.hasNext()) {
			DependentColumnDescriptor desc = (DependentColumnDescriptor)it.next();
			if (desc.getColumnID().equals(dependentColumnID)) {
				return desc;
			}
		}
		return null;
	}
	
	/**
	 * Both IDs must be non-null; a null for either returns null without searching.
	 */
	public DependentColumnDescriptor getDependentColumnDescriptor(String discriminatorValue, String dependentColumnID) {
		if (dependentColumnID != null && discriminatorValue != null) {
			Iterator it = getDependentColumnDescriptors().iterator();
			while (it.hasNext()) {
				DependentColumnDescriptor desc = (DependentColumnDescriptor)it.next();
				if (dependentColumnID.equals(desc.getColumnID()) && discriminatorValue.equals(desc.getDiscriminatorValue())) {
					return desc;
				}
			}
		}
		return null;
	}
	
	/**
	 * Only descriptors created for this column are accepted; others are ignored without error.
	 */
	public void addDependentColumnDescriptor(DependentColumnDescriptor desc) {
		if (desc.getOwner() == this) {
			// An existing descriptor for the same discriminator value and column is updated
			// instead of adding a second one; for example adding value A, column X, mandatory
			// twice leaves one entry whose flags come from the second call.
			DependentColumnDescriptor temp = getDependentColumnDescriptor(desc.getDiscriminatorValue(), desc.getColumnID());
			if (temp == null) {
				getDependentColumnDescriptors().add(desc);
			}
			else {
				temp.setDependOnValue(desc.isDependOnValue());
				temp.setDependAsMandatory(desc.isDependAsMandatory());
			}
		}
	}

	/*
	 * here we remove dependent columns descriptors those that descibes 
	 * not actual discriminator values (avoid feckless working)
	 * those that do not presented in discriminator values
	 */
	public void validateDependentColumnsDescriptors() {
		// Prunes the live list in place, so anyone holding it sees the filtered result.
		List<DependentColumnDescriptor> list = getDependentColumnDescriptors();
		if (list.size() > 0) {
			Table table = getTable();
			// A descriptor survives only if its discriminator value is among this column's values,
			// at least one of its flags is set, and its column still exists in the owning table
			// when there is one.
			Set values = getValues();
			// The snapshot is taken before clearing because the list being rebuilt is the same
			// live list being read.
			List<DependentColumnDescriptor> copy = new ArrayList(list);
			list.clear();
			Iterator it = copy.iterator();
			while (it.hasNext()) {
				DependentColumnDescriptor desc = (DependentColumnDescriptor)it.next();
				// Example: with values {A, B}, a descriptor for C is dropped, and one for A with
				// both flags false is dropped too.
				if (values.contains(desc.getDiscriminatorValue())) {
					if (desc.isDependAsMandatory() || desc.isDependOnValue()) {
						if (table != null) {
							if (table.getElementByID(desc.getColumnID()) != null) {
								list.add(desc);
							}
						}
						else {
							list.add(desc);
						}
					}
				}
			}
		}
	}
	
	public List<Column> getDependentColumnList() {
		// Prunes first so the result reflects only current discriminator values and existing
		// columns.
		validateDependentColumnsDescriptors();
		List<Column> list = new ArrayList();
		Iterator it = getDependentColumnDescriptors().iterator();
		while (it.hasNext()) {
			DependentColumnDescriptor desc = (DependentColumnDescriptor)it.next();
			Column col = desc.getColumn();
			// Descriptors whose column cannot be resolved are skipped, and a column named by
			// several descriptors appears once.
			if (col != null && !list.contains(col)) {
				list.add(col);
			}
		}
		return list;
	}

	@Override
	public boolean isInMandatoryFK() {
		// Only associations that getAllFKs can resolve are checked; one mandatory association is
		// enough to return true.
		Iterator it = getAllFKs().iterator();
		while (it.hasNext()) {
			FKIndexAssociation fk = (FKIndexAssociation)it.next();
			if (fk.isMandatory()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void addFKAssociation(FKElement refColumn, FKIndexAssociation fkAssociation) {
		// Reduces both objects to their IDs and defers to the ID-based overload.
		String fkId = fkAssociation.getObjectID();
		String rfColId = refColumn.getObjectID();
		addFKAssociation(rfColId, fkId);
	}

	@Override
	public void addFKAssociation(String rfColId, String fkId) {
        // The first link added to a column with no links becomes the primary reference; later
        // additions leave the primary fields alone.
        if (allrefs.size() == 0) {
            this.fkAssociationId = fkId;
            this.referencedColumnId = rfColId;
        }
        boolean added = false;
        Iterator it = allrefs.iterator();
        while (it.hasNext()) {
            FKElement.FKColRefNode ref = (FKElement.FKColRefNode)it.next();
            // IDs compare ignoring case; a matching entry, whether it holds an ID or a reference,
            // just gets its referenced column updated, so the same association is never listed
            // twice through this path.
            if (ref.fkAssocId != null && ref.fkAssocId.equalsIgnoreCase(fkId)) {
                ref.refColumnId = rfColId;
                added = true;
            }
            else if (ref.fkAssociationRef != null && fkId.equalsIgnoreCase(ref.fkAssociationRef.getObject().getObjectID())) {
                ref.refColumnId = rfColId;
                added = true;
            }
        }
        // No entry matched, so a new ID-based entry is appended.
        if (!added) {
            FKElement.FKColRefNode ref = new FKElement.FKColRefNode();
            ref.fkAssocId = fkId;
            ref.refColumnId = rfColId;
            allrefs.add(ref);
        }
	}
	
	@Override
	public String getObjectTypeName() {
		// Always the TYPE_NAME constant, which is declared near the end of the class.
		return TYPE_NAME;
	}
	
	@Override
	public String getIDPrefix() {
		// The ID prefix is read from the preference named "column id prefix".
		return getPreference("column id prefix");
	}


	@Override
	public FKIndexAssociation getDependOnForeignKey() {
		// Lookup by ID runs only while nothing is cached; a design object of another type leaves
		// the result null, and the next call tries again.
		if (dependOnForeignKey == null) {
			if (!"".equals(dependOnForeignKeyID)) {
				DesignObject obj = getDesign().getDesignObject(dependOnForeignKeyID);
				if (obj instanceof FKIndexAssociation) {
					this.dependOnForeignKey = (FKIndexAssociation)obj;
				}
			}
		}
		return dependOnForeignKey;
	}

	@Override
	public void setDependOnForeignKey(FKIndexAssociation dependOnForeignKey) {
		// A null argument clears the cached object but keeps the stored ID, so a later
		// getDependOnForeignKey resolves the association from the ID again.
		if (dependOnForeignKey != null) {
			dependOnForeignKeyID = dependOnForeignKey.getObjectID();
		}
		this.dependOnForeignKey = dependOnForeignKey;
	}

	@Override
	public boolean isDependOnFK_AsMandatory() {
		return dependOnFK_Mandatory;
	}

	@Override
	public void setDependOnFK_AsMandatory(boolean dependOnFK_Mandatory) {
		this.dependOnFK_Mandatory = dependOnFK_Mandatory;
	}
	
	public String getDependOnForeignKeyID() {
		// While the cached association is live its current ID replaces the stored one, keeping the
		// two in step.
		if (dependOnForeignKey != null && !dependOnForeignKey.isRemoved()) {
			dependOnForeignKeyID = dependOnForeignKey.getObjectID();
		}
		return dependOnForeignKeyID;
	}
	
	@Override
	public void setDependOnForeignKeyID(String dependOnForeignKeyID) {
		this.dependOnForeignKeyID = dependOnForeignKeyID;
	}
	
	@Override
	public boolean isPartOfFKIndexAssociation(FKIndexAssociation fkAssoc) {
		// The array snapshot is read without changing allrefs; an association without an ID never
		// matches.
		FKElement.FKColRefNode[] arr = (FKElement.FKColRefNode[])allrefs.toArray(new FKElement.FKColRefNode[0]);
		String id = fkAssoc.getObjectID();
		if (id == null) {
			return false;
		}
		for (int i = 0; i < arr.length; i++) {
			// An entry matches by its association ID ignoring case, or else by the ID of the
			// object behind its reference.
			if (id.equalsIgnoreCase(arr[i].fkAssocId)) {
				return true;
			}
			else if (arr[i].fkAssociationRef != null) {
				if (id.equalsIgnoreCase(arr[i].fkAssociationRef.getObject().getObjectID())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public Collection getFKAssociationsForDelegate(String delegateId) {
        // Collects every association through which this column refers to the column with
        // delegateId, comparing IDs ignoring case.
        Collection col = new ArrayList();
        Iterator it = allrefs.iterator();
        while (it.hasNext()) {
            FKElement.FKColRefNode snode = (FKElement.FKColRefNode)it.next();
            if (snode.fkAssocId != null) {
                if (snode.refColumnId.equalsIgnoreCase(delegateId)) {
                    // ID-based entries are resolved through the container's keys, while
                    // reference-based entries use the referenced object directly.
                    col.add(this.getFKIndexAssociation(snode.fkAssocId));
                }
            }
            else if (snode.fkAssociationRef != null && snode.fkAssociationRef.getObject() != null) {
                if (snode.refColumnId.equalsIgnoreCase(delegateId)) {
                    col.add(snode.fkAssociationRef.getObject());
                }
            }
        }
        return col;
	}
        
    /**
     * Scans the keys of the containing object for a foreign-key key whose association ID matches
     * ignoring case; with no such container it returns null.
     */
    private FKIndexAssociation getFKIndexAssociation(String fkId) {
    	if (this.getContainerWithKeyObject() == null) {
    		return null;
    	}
        KeyObject[] indexes = getContainerWithKeyObject().getKeys();
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i].isFK()) {
                if (indexes[i].getFKAssociation().getObjectID().equalsIgnoreCase(fkId)) {
                    return indexes[i].getFKAssociation();
                }
            }
        }
        return null;
    }

	@Override
	public FKElement getDelegate() {
		// An explicitly held delegate wins; otherwise the primary referenced column stands in.
		if (delegate != null) {
			return delegate;
		}
		return getReferencedColumn();
	}
	
	public FKElement getReferencedColumn() {
		// Needs both primary fields; the association is resolved through the local keys, then the
		// column is looked up by ID in the association's remote table.
		if (referencedColumnId != null && fkAssociationId != null) {
			FKIndexAssociation fkass = this.getFKIndexAssociation(fkAssociationId);
			if (fkass != null) {
				if (fkass.getRemoteTable() != null) {
					return (FKElement)fkass.getRemoteTable().getElementByID(referencedColumnId);
				}
			}
		}
		return null;
	}
	
	@Override
	public int getAssociationsCount() {
        // Counts links, not distinct associations or referenced columns.
        return allrefs.size();
	}

	@Override
	public void removeFKAssociation(String fkAssocId) {
		boolean simt = true;
        // If the association being removed is the primary one, the primary fields are cleared
        // before allrefs is searched.
        if (fkAssociationId != null && fkAssociationId.equalsIgnoreCase(fkAssocId)) {
        	FKElement refcol = this.getReferencedColumn();
            fkAssociationReference = null;
            fkAssociationId = null;
            referencedColumnId = null;
            if (refcol != null && !this.isNested() && !this.getContainer().isBST() && !simt) {
            		if (refcol instanceof ColumnView && "UNKNOWN".equalsIgnoreCase(refcol.getDataType().getName())) {
            		}
            }
        }
        if (allrefs.size() > 0) {
            // Iterates a snapshot so removing from allrefs does not disturb the loop, and stops
            // after the first matching entry.
            FKElement.FKColRefNode[] arr = (FKElement.FKColRefNode[])allrefs.toArray(new FKElement.FKColRefNode[0]);
            for (int i = 0; i < arr.length; i++) {
                if (fkAssocId.equalsIgnoreCase(arr[i].fkAssocId) || (
                		arr[i].fkAssociationRef != null
                		&& arr[i].fkAssociationRef.getObject() != null 
                		&& fkAssocId.equalsIgnoreCase(arr[i].fkAssociationRef.getObject().getObjectID()))) {

                    allrefs.remove(arr[i]);
                    break;
                }
            }
            // The primary fields are rebuilt from the first remaining entry, or cleared when none
            // remain; for example removing FK1 from links FK1 to C1 and FK2 to C2 makes FK2 and C2
            // primary.
            Iterator it = allrefs.iterator();
            if (it.hasNext()) {
                FKElement.FKColRefNode rnode = (FKElement.FKColRefNode)it.next();
                fkAssociationReference = rnode.fkAssociationRef;
                fkAssociationId = rnode.fkAssocId;
                referencedColumnId = rnode.refColumnId;
            }
            else {
                fkAssociationReference = null;
                fkAssociationId = null;
                referencedColumnId = null;
            }
        }
	}
	
    @Override
    public List getAllFKs() {
    	// Entries holding only a reference get their fkAssocId filled in from it as a side effect,
    	// so afterwards every such entry can be found by ID; entries that do not resolve are left
    	// out of the result.
    	List list = new ArrayList();
    	Iterator it = allrefs.iterator();
    	while (it.hasNext()) {
            FKElement.FKColRefNode snode = (FKElement.FKColRefNode)it.next();
            FKIndexAssociation fkass = null;
            if (snode.fkAssocId != null) {
            	fkass = this.getFKIndexAssociation(snode.fkAssocId);
            }
            else if (snode.fkAssociationRef != null) {
            	snode.fkAssocId = snode.fkAssociationRef.getObject().getObjectID();
            	fkass = this.getFKIndexAssociation(snode.fkAssocId);
            }
            if (fkass != null) {
            	list.add(fkass);
            }
    	}
        return list;
    }
    
    @Override
    public boolean isReferingTo(FKIndexAssociation fk, FKElement delegate) {
    	// The association ID must equal the entry's fkAssocId exactly, while the column ID
    	// compares ignoring case; reference-only entries match only after another call has filled
    	// their fkAssocId.
    	String fkid = fk.getObjectID();
        Iterator it = allrefs.iterator();
        String delegateId = delegate.getObjectID();
        while (it.hasNext()) {
            FKElement.FKColRefNode node = (FKElement.FKColRefNode)it.next();
            if ( node.refColumnId != null && delegate != null && node.refColumnId.equalsIgnoreCase(delegateId)) {
            	if (fkid.equals(node.fkAssocId)) {
            		return true;
            	}
            }
        }
		return false;
    }
    
    @Override
    public boolean isReferingTo(FKElement delegate) {
        // True if any link points at the given column, whichever association carries it.
        Iterator it = allrefs.iterator();
        String delegateId = delegate.getObjectID();
        while (it.hasNext()) {
            FKElement.FKColRefNode node = (FKElement.FKColRefNode)it.next();
            if (node.refColumnId != null && delegate != null && node.refColumnId.equalsIgnoreCase(delegateId)) {
            	return true;
            }
        }
		return false;
    }
    
    @Override
    public FKElement getReferencedColumn(FKIndexAssociation fkAssoc) {
        // Only entries that already hold an association ID are considered here; the result is
        // looked up in the remote table of the resolved association.
        Iterator it = allrefs.iterator();
        String id = fkAssoc.getObjectID();
        while (it.hasNext()) {
            FKElement.FKColRefNode rnode = (FKElement.FKColRefNode)it.next();
            if (rnode.fkAssocId != null && rnode.fkAssocId.equalsIgnoreCase(id)) {
                if (rnode.refColumnId != null) {
                	FKIndexAssociation fkass = this.getFKIndexAssociation(rnode.fkAssocId);
                	if (fkass != null) {
                		FKContainer remoteTable = fkass.getRemoteTable();
                		if (remoteTable != null) {
                			return (FKElement)remoteTable.getElementByID((String)rnode.refColumnId);
                		}
                	}
                }
            }
        }
        return null;
    }
    
    @Override
    public boolean isFKColumn() {
    	// A column counts as a foreign-key column as soon as it has at least one link, resolvable
    	// or not.
    	return getAssociationsCount() > 0;
    }
    
    @Override
    public boolean isFKElement() {
    	return this.isFKColumn();
    }
    
    @Override
    public List getAllDelegatesAndFK() {
    	List list = new ArrayList();
    	Iterator it = allrefs.iterator();
    	while (it.hasNext()) {
            FKElement.FKColRefNode snode = (FKElement.FKColRefNode)it.next();
            FKIndexAssociation fkass = null;
            if (snode.fkAssocId != null) {
            	fkass = this.getFKIndexAssociation(snode.fkAssocId);
            }
            else if (snode.fkAssociationRef != null) {
            	snode.fkAssocId = snode.fkAssociationRef.getObject().getObjectID();
            	fkass = this.getFKIndexAssociation(snode.fkAssocId);
            }
            if (fkass != null) {
                if (snode.refColumnId != null) {
                	FKElement dcol = (FKElement)fkass.getRemoteTable().getElementByID(snode.refColumnId);
                	if (dcol != null) {
                		FK_And_Delegate_Holder fkh = new FK_And_Delegate_Holder();
                		fkh.delegateColumn = dcol;
                		fkh.fk = fkass;
                		list.add(fkh);
                	}
                }
            }
    	}
        return list;
    }

	@Override
	public String getDataType(int nestedLevel) {
		// The nesting level is ignored; the text always comes from getDatatypeString.
		return this.getDatatypeString();
	}
	
    public String getDatatypeString() {
    	// The data type text is built for the RDBMS type selected in the relational design; any
    	// exception on that path yields an empty string instead.
    	try {
    		String dbtype = this.getRelationalModel().getSelectedRDBMSType().getName(); 
    		return getDatatypeString(dbtype);
    	}
    	catch (Exception e) {}
    	return "";
    }

	@Override
	public Collection getRefColAndAssocIDs() {
        // Fills transient fields on each entry with the remote table and key IDs, writing the
        // literal text null when one is unknown, and returns the live allrefs collection.
        Iterator it = allrefs.iterator();
        while (it.hasNext()) {
            FKElement.FKColRefNode snode = (FKElement.FKColRefNode)it.next();
            snode.remoteTableId = "null";
            snode.remoteKeyId = "null";
            // Each entry's association is resolved by its ID, or first given an ID copied from its
            // reference object.
            if (snode.fkAssocId != null) {
            	FKIndexAssociation fkass = this.getFKIndexAssociation(snode.fkAssocId);
            	if (fkass != null) {
            		FKContainer remoteTable = fkass.getRemoteTable();
            		if (remoteTable != null) {
            			snode.remoteTableId = remoteTable.getObjectID();
            		}
            		KeyObject remoteKey = fkass.getKeyObject();
            		if (remoteKey != null) {
            			snode.remoteKeyId = remoteKey.getObjectID();
            		}
            	}
            }
            else if (snode.fkAssociationRef != null) {
            	snode.fkAssocId = snode.fkAssociationRef.getObject().getObjectID();
            	FKIndexAssociation fkass = this.getFKIndexAssociation(snode.fkAssocId);
            	if (fkass != null) {
            		FKContainer remoteTable = fkass.getRemoteTable();
            		if (remoteTable != null) {
            			snode.remoteTableId = remoteTable.getObjectID();
            		}
            		KeyObject remoteKey = fkass.getKeyObject();
            		if (remoteKey != null) {
            			snode.remoteKeyId = remoteKey.getObjectID();
            		}
            	}
            }
            else {
            	// An entry with neither an ID nor a reference gets the literal text null as its
            	// association ID.
            	snode.fkAssocId = "null";
            }
        }
		return allrefs;
	}

	@Override
	public List getMappingsToAttributes() {
		// Columns carry no attribute mappings here, so an empty immutable list is returned.
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Prefers the primary association; if that does not resolve, returns the first entry in
	 * allrefs order whose ID or reference resolves through the container's keys.
	 */
	public FKIndexAssociation getFKIndexAssociation() {
        FKIndexAssociation fk = null;
        if (fkAssociationId != null) {
            fk = this.getFKIndexAssociation(fkAssociationId);
        }
        if (fk != null) {
            return fk;
        }
        if (allrefs.size() > 0) {
            Iterator it = allrefs.iterator();
            while (it.hasNext()) {
                FKElement.FKColRefNode rnode = (FKElement.FKColRefNode)it.next();
                if (rnode.fkAssocId != null) {
                    fk = this.getFKIndexAssociation(rnode.fkAssocId);
                    if (fk != null) {
                        return fk;
                    }
                }
                if (rnode.fkAssociationRef != null) {
                	if (rnode.fkAssociationRef.getObject() != null) {
                		fk = this.getFKIndexAssociation(rnode.fkAssociationRef.getObject().getObjectID());
                	}
                    if (fk != null) {
                        return fk;
                    }
                }
            }
        }
        return null;
    }
	
	/**
	 * True as soon as one resolvable association is part of an arc.
	 */
	public boolean isInFKinArc() {
		Iterator it = getAllFKs().iterator();
		while (it.hasNext()) {
			FKIndexAssociation fk = (FKIndexAssociation)it.next();
			if (fk.isInArc()) {
				return true;
			}
		}
		return false;
	}
    
    public boolean isGenerateConstraintInDDL() {
    	// Any capitalisation of YES counts as true; every other text, including NO, is false.
    	return this.generateConstraintInDDL.equalsIgnoreCase("YES");
    }

    /**
     * Stores the boolean as the text YES or NO, the form the string getter and copy pass around.
     */
    public void setGenerateConstraintInDDL(boolean generateConstraintInDDL) {
    	if (generateConstraintInDDL) {
        	this.generateConstraintInDDL = "YES";
    	}
    	else {
    		this.generateConstraintInDDL = "NO";
    	}
    }
    
    @Override
    public String getNativeDataType() {
    	return nativeDataType;
    }

    @Override
    public void setNativeDataType(String nativeDataType) {
		this.nativeDataType = nativeDataType;
	}
    
    /**
     * Replaces the target's descriptor list with copies of this column's descriptors, translating
     * each dependent column ID through copyMap when that column was copied too.
     */
    public void copyDepenDendentColumnDescriptors(Column column, boolean copyID, Map copyMap) {
    	List<DependentColumnDescriptor> list = column.getDependentColumnDescriptors();
    	list.clear();
    	Iterator it = this.getDependentColumnDescriptors().iterator();
    	while (it.hasNext()) {
    		DependentColumnDescriptor desc = (DependentColumnDescriptor)it.next();
    		// Created through the target so its owner is the target column, which
    		// addDependentColumnDescriptor checks later.
    		DependentColumnDescriptor temp = column.createDependentColumnDescriptor();
    		desc.copy(temp);
    		if (copyMap != null) {
    			// Example: a descriptor naming column X, with copyMap mapping X to a new column Y,
    			// is copied with Y's ID; when X is not in the map the original ID is kept.
    			ModelIDObject obj = (ModelIDObject)copyMap.get(desc.getColumnID());
    			if (obj != null) {
    	    		temp.setColumnID(obj.getObjectID());
    			}
    		}
    		// With copyID the descriptor ID is kept; otherwise the copy gets a fresh GUID on its
    		// first getID call.
    		if (copyID) {
    			temp.setID(desc.getID());
    		}
    		list.add(temp);
    	}
	}

	public DependentColumnDescriptor createDependentColumnDescriptor() {
		return new DependentColumnDescriptor(this);
	}
    
	public boolean isNncDeferrable() {
		// With an Oracle column proxy attached, the proxy's YES or NO text is the source of truth;
		// otherwise the local field answers.
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			return "YES".equalsIgnoreCase(cp.getNncDeferrable());
		}
		return nncDeferrable;
	}
	public void setNncDeferrable(boolean nncDeferrable) {
		// The local field is always updated, so it still holds the latest value if the proxy is
		// later absent.
		this.nncDeferrable = nncDeferrable;
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			cp.setNncDeferrable(nncDeferrable ? "YES" : "NO");
		}
	}
	public boolean isNncInitiallyImediate() {
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			// The proxy stores IMMEDIATE or DEFERRED; any text other than IMMEDIATE reads as
			// false.
			return "IMMEDIATE".equalsIgnoreCase(cp.getNncInitially());
		}
		return nncInitiallyImediate;
	}

	public void setNncInitiallyImediate(boolean nncInitiallyImediate) {
		this.nncInitiallyImediate = nncInitiallyImediate;
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			// true is written to the proxy as IMMEDIATE and false as DEFERRED, matching what the
			// getter reads back.
			cp.setNncInitially(nncInitiallyImediate ? "IMMEDIATE" : "DEFERRED");
		}
	}

	public boolean isNncEnable() {
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			// Enable state of the not-null constraint, read as YES or NO from the proxy when one
			// is attached.
			return "YES".equalsIgnoreCase(cp.getNncEnable());
		}
		return nncEnable;
	}

	public void setNncEnable(boolean nncEnable) {
		this.nncEnable = nncEnable;
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			cp.setNncEnable(nncEnable ? "YES" : "NO");
		}
	}

	public boolean isNncValidate() {
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			// Validate state of the not-null constraint, YES meaning true, with the local field as
			// fallback.
			return "YES".equalsIgnoreCase(cp.getNncValidate());
		}
		return nncValidate;
	}

	public void setNncValidate(boolean nncValidate) {
		this.nncValidate = nncValidate;
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			cp.setNncValidate(nncValidate ? "YES" : "NO");
		}
	}

	public boolean isCheckDeferrable() {
		// The check-constraint flags follow the same pattern but use the proxy's general
		// deferrable, initially, enable and validate properties.
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			return "YES".equalsIgnoreCase(cp.getDeferrable());
		}
		return checkDeferrable;
	}

	public void setCheckDeferrable(boolean checkDeferrable) {
		this.checkDeferrable = checkDeferrable;
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			cp.setDeferrable(checkDeferrable ? "YES" : "NO");
		}
	}
	public boolean isCheckInitiallyImediate() {
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			// Check-constraint counterpart of isNncInitiallyImediate, comparing the proxy text
			// with IMMEDIATE ignoring case.
			return "IMMEDIATE".equalsIgnoreCase(cp.getInitially());
		}
		return checkInitiallyImediate;
	}

	public void setCheckInitiallyImediate(boolean checkInitiallyImediate) {
		this.checkInitiallyImediate = checkInitiallyImediate;
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			cp.setInitially(checkInitiallyImediate ? "IMMEDIATE" : "DEFERRED");
		}
	}

	public boolean isCheckEnable() {
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			// Check-constraint enable state, read from the proxy as YES or NO when one is
			// attached.
			return "YES".equalsIgnoreCase(cp.getEnable());
		}
		return checkEnable;
	}

	public void setCheckEnable(boolean checkEnable) {
		this.checkEnable = checkEnable;
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			cp.setEnable(checkEnable ? "YES" : "NO");
		}
	}

	public boolean isCheckValidate() {
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			// Check-constraint validate state; without a proxy the local field, true by default,
			// is returned.
			return "YES".equalsIgnoreCase(cp.getValidate());
		}
		return checkValidate;
	}

	public void setCheckValidate(boolean checkValidate) {
		this.checkValidate = checkValidate;
		RelationalObjectProxy pr = (RelationalObjectProxy)this.getProxyObject(); 
		if (pr != null && pr instanceof ColumnProxyOracle) {
			ColumnProxyOracle cp = (ColumnProxyOracle)pr;
			cp.setValidate(checkValidate ? "YES" : "NO");
		}
	}

	@Override
	public void copy(DesignObject desObject) throws IOException {
		// Plain copy: the target is in the same design, no ID map is kept, and nested columns are
		// copied too.
		copy((Column)desObject, false, null, true);
	}
		
	public void copy(Column column, boolean remoteObject, Map copyMap, boolean copyNestedColumns) throws IOException {
		// Inherited state is copied first; the column-specific fields below then overwrite or add
		// to it.
		super.copy(column);

		// A backup target receives this column's ID when this column is not itself a backup, so
		// the backup can be matched to its source.
		if (column.isBackup() && !isBackup()) {
			column.setObjectID(this.getObjectID());
		}
		column.setOid(isOid());
		column.setStructAttributeID(getStructAttributeID());
		column.setNullsAllowed(this.getNullsAllowed());
		column.setReference(isReference());
		column.setUse(this.getUse());

		// use: 0 domain, 1 logical type, 2 distinct, 3 structured, 4 collection
		if (this.getUse() == 0) {
	        Domain remoteDomain = this.getDomain();
	        // For a remote copy with a non-default domain, the target design looks up a domain
	        // keyed by the remote ID, which is the domain's own remote ID if it was already
	        // imported, so repeated copies share one domain.
	        if (!remoteDomain.isDefault() && remoteObject) {
	            String ID = remoteDomain.getObjectID();
	            if (remoteDomain.isRemoteObject()) {
	            	ID = remoteDomain.getRemoteObjectID();
	            }
	            Domain newDomain = (Domain)column.getDesign().getDomainSet().getByRemoteObjectId(ID);
	            if (newDomain == null) {
	            	// No match, so a new domain with a fresh GUID is created in the target design,
	            	// filled from the source domain and tagged with its origin design, object ID
	            	// and storage name for later lookups.
	            	newDomain = (Domain)column.getDesign().getDomainSet().createDomain();
	            	newDomain.setObjectID((new GUID()).toString());
	            	remoteDomain.copyTo(newDomain);
	                newDomain.setOwnerDesignName(column.getDesign().getName());
	                newDomain.setFileName(column.getDesign().getName());
	                if (remoteDomain.isRemoteObject()) {
	                    newDomain.setRemoteObjectID(remoteDomain.getRemoteObjectID());
	                }
	                else {
	                    newDomain.setRemoteObjectID(remoteDomain.getObjectID());
	                }
	                newDomain.setRemoteDesignID(this.getDesign().getObjectID());
	                newDomain.setRemoteObjectRelativeStorageName(remoteDomain.getRelativeStorageName());
	            }
	            column.setDomain(newDomain);
	        }
	        else {
	        	// Otherwise the same domain object is used, except that a remote copy switches to
	        	// the target design's domain with the same object ID when one exists.
	        	if (remoteDomain != null) {
	        		if (remoteObject) {
	        			Domain dom = (Domain)column.getDesign().getDomainSet().getObjectByID(remoteDomain.getObjectID());
	        			if (dom != null) {
	        				remoteDomain = dom;
	        			}
	        		}
	        	}
	        	column.setDomain(remoteDomain);
	        }
		}
		else if (this.getUse() == 1) {
			// Logical type plus size, precision and scale, stored as data type parameters on the
			// target.
			column.setLogicalDatatype(this.getLogicalDatatype()); 
			column.setDataTypeParameter("size", this.getSize());
			column.setDataTypeParameter("precision", this.getPrecision());
			column.setDataTypeParameter("scale", this.getScale());
		}
		else if (this.getUse() == 3) {
			column.setStructuredType(this.getStructuredType());
			// The target's permitted subtype list is cleared and refilled, so it ends up with
			// exactly this column's subtypes.
			List list = column.getPermittedSubTypes();
			list.clear();
			list.addAll(this.getPermittedSubTypes());
		}
		else if (this.getUse() == 4) {
			column.setCollectionType(this.getCollectionType());
		}
		else if (this.getUse() == 2) {
			column.setDistinctType(this.getDistinctType());
		}
		column.setNativeDataType(this.getNativeDataType());
		
		column.setPreviousColumn(isPreviousColumn());
		column.setUsesDefaultValue(this.getUsesDefaultValue());
		column.setUseDomainConstraints(this.getUseDomainConstraints());
		column.setGenerateConstraintInDDL(this.getGenerateConstraintInDDL());
		column.setConstraintName(this.getConstraintName());
		column.setNotNullConstraintName(this.getNotNullConstraintName());
		column.setDefaultValue(this.getDefaultValue());
		column.setDefaultOnNull(this.isDefaultOnNull());
		column.setSourceType(this.getSourceType());
		column.setComputed(this.isComputed());
		column.setFormulaDesc(this.getFormulaDesc());
		column.setScopeId(this.getScopeId());
		column.setAllowSubtypeSubstitution(this.isAllowSubtypeSubstitution());
		column.setRestrictedTypeSubstitution(this.isRestrictedTypeSubstitution());

		column.setAbbreviation(getAbbreviation());

		column.setConstraintNotes(getConstraintNotes());
		column.setConstraintComment(getConstraintComment());
		column.setConstraintCommentInRDBMS(getConstraintCommentInRDBMS());

		// Depend-on-foreign-key settings are copied only when both columns share a design part;
		// otherwise the target keeps its own.
		if (getDesignPart() == column.getDesignPart()) {
			column.setDependOnForeignKeyID(getDependOnForeignKeyID());
			column.setDependOnForeignKey(getDependOnForeignKey());
			column.setDependOnFK_AsMandatory(isDependOnFK_AsMandatory());
		}

		column.setSensitiveType(this.getSensitiveType());
		column.setSensitiveTypeDescription(this.getSensitiveTypeDescription());
 
		column.setDefaultLabel(this.getDefaultLabel());
		column.setDefaultFormatMask(this.getDefaultFormatMask());
		column.setDefaultFormDisplayWidth(this.getDefaultFormDisplayWidth());
		column.setDefaultFormMaximumWidth(this.getDefaultFormMaximumWidth());
		column.setDefaultFormHeight(this.getDefaultFormHeight());
		column.setDefaultHelpText(this.getDefaultHelpText());
		column.setDefaultReadOnly(this.isDefaultReadOnly());
		column.setDefaultDisplayedOnReports(this.isDefaultDisplayedOnReports());
		column.setDefaultDisplayedOnForms(this.isDefaultDisplayedOnForms());
		column.setDefaultDisplayAs(this.getDefaultDisplayAs());
		
		column.setContainsPII(isContainsPII());
		column.setContainsSensitiveInformation(isContainsSensitiveInformation());
		column.setMaskingType(getMaskingType());
		column.setMaskTemplate(getMaskTemplate());

		column.setDiscriminatorColumn(isDiscriminatorColumn());

		// Order matters: identity is set after auto-increment and before generate-always, so when
		// the source is an always-generated identity column setAutoIncrementGenerateAlways clears
		// the defaultOnNull copied earlier.
		column.setAutoIncrementColumn(isAutoIncrementColumn());
		column.setIdentityColumn(isIdentityColumn());

        column.setAutoIncrementGenerateAlways(isAutoIncrementGenerateAlways());
        column.setAutoIncrementStartWith(getAutoIncrementStartWith());
        column.setAutoIncrementIncrementBy(getAutoIncrementIncrementBy());
        column.setAutoIncrementMinValue(getAutoIncrementMinValue());
        column.setAutoIncrementMaxValue(getAutoIncrementMaxValue());
        column.setAutoIncrementCycle(isAutoIncrementCycle());
        column.setAutoIncrementDisableCache(isAutoIncrementDisableCache());
    	column.setAutoIncrementCache(getAutoIncrementCache());
    	column.setAutoIncrementOrder(isAutoIncrementOrder());
        column.setAutoIncrementSequenceName(getAutoIncrementSequenceName());
        column.setAutoIncrementTriggerName(getAutoIncrementTriggerName());
        column.setAutoIncrementGenerateTrigger(isAutoIncrementGenerateTrigger());

		// Column-level check, range and value-list constraints are copied only when this column
		// does not take its constraints from its domain.
		if (!this.getUseDomainConstraints()) {
	        copyCheckConstraint(this, column);
	    	copyRangeConstraint(this, column);
			copyLOVConstraint(this, column);
		}

        // Registers the target under this column's ID so later copyMap lookups, such as descriptor
        // remapping in other columns, can translate references to it.
        if (copyMap != null) {
        	copyMap.put(this.getObjectID(), column);
        }

		if (copyNestedColumns) {
			// Nested columns are paired by structured-type attribute ID, mapped through copyMap
			// when that attribute was copied as well; source columns with an empty ID or no
			// matching target are skipped.
			Iterator it1 = this.getNestedObjects().iterator();
			while (it1.hasNext()) {
				Column sourceNestedCol = (Column)it1.next();
				String sourceStructAttID = sourceNestedCol.getStructAttributeID();
				if (!sourceStructAttID.equals("")) {
					if (copyMap != null) {
						ModelIDObject mappedStructTypeEl = (ModelIDObject)copyMap.get(sourceStructAttID);
						if (mappedStructTypeEl != null) {
							sourceStructAttID = mappedStructTypeEl.getObjectID();
						}
					}
					Iterator it2 = column.getNestedObjects().iterator();
					while (it2.hasNext()) {
						Column targetNestedCol = (Column)it2.next();
						if (sourceStructAttID.equals(targetNestedCol.getStructAttributeID())) {
							// Recurses with the same options, so deeper nesting levels are copied
							// the same way.
							sourceNestedCol.copy(targetNestedCol, remoteObject, copyMap, copyNestedColumns);
							break;
						}
					}
				}
			}
		}
		
		
		// Descriptors are copied keeping their IDs, with column IDs translated through copyMap.
		this.copyDepenDendentColumnDescriptors(column, true, copyMap);
		
		// The constraint state flags go through the setters, so a target with an Oracle proxy has
		// the proxy updated too.
		column.setNncDeferrable(this.isNncDeferrable());
		column.setNncEnable(this.isNncEnable());
		column.setNncInitiallyImediate(this.isNncInitiallyImediate());
		column.setNncValidate(this.isNncValidate());
		column.setCheckDeferrable(this.isCheckDeferrable());
		column.setCheckEnable(this.isCheckEnable());
		column.setCheckInitiallyImediate(this.isCheckInitiallyImediate());
		column.setCheckValidate(this.isCheckValidate());
	}
    
    /**
     * In DDL_ONLY comparison mode the target is first forced off domain constraints; a target
     * still using them receives nothing, a missing source check clears the target's, and otherwise
     * the source is copied into the target's existing check or a new one.
     */
    public static void copyCheckConstraint(ContainedObject left_co, ContainedObject right_co) {	
        if (PropertiesComparator.DDL_ONLY) {
            right_co.setUseDomainConstraints(false);
        }
		
        if (right_co.getUseDomainConstraints()) {
            return;
        }
		
		AbstractConstraint left_c = ((AbstractConstraint)left_co.getCheck());
		if (left_c == null) {
			right_co.setCheck(null);
			return;
		}
		AbstractConstraint right_c = (AbstractConstraint)right_co.getCheck();
		if (right_c == null) {
			right_c = new CheckConstraint();
			right_c.setDesign(left_co.getDesign());
		}
		right_co.setCheck((CheckConstraint)right_c);
		// Copying a constraint onto itself would be pointless, so the shared-object case stops
		// after the assignment.
		if (right_c == left_c) {
			// constraint is copied itself
			return;
		}
		left_c.copyTo(right_c);
	}

	/**
	 * Same steps as copyCheckConstraint for the list of values, except that a newly created
	 * enumeration takes the target's design rather than the source's.
	 */
	public static void copyLOVConstraint(ContainedObjectWithDomain left_co, ContainedObjectWithDomain right_co) {	
        if (PropertiesComparator.DDL_ONLY) {
            right_co.setUseDomainConstraints(false);
        }
		
		if (right_co.getUseDomainConstraints()) {
			return;
		}
		
		AbstractConstraint left_c = left_co.getOwnValueList();
		if (left_c == null) {
			right_co.setOwnValueList(null);
			return;
		}
		AbstractConstraint right_c = right_co.getOwnValueList();
		if (right_c == null) {
			right_c = new ConstraintEnumeration();
			right_c.setDesign(right_co.getDesign());
		}
		right_co.setValueList((ConstraintEnumeration)right_c);
		if (right_c == left_c) {
			// constraint is copied itself
			return;
		}
		left_c.copyTo(right_c);
	}

    /**
     * Replaces the target's value ranges with new AVT objects built from each source range, so the
     * two columns never share range instances; for example two source ranges leave the target with
     * exactly two fresh copies.
     */
    public static void copyRangeConstraint(ContainedObject left_co, ContainedObject right_co) {
        if (PropertiesComparator.DDL_ONLY) {
            right_co.setUseDomainConstraints(false);
        }
        if (right_co.getUseDomainConstraints()) {
            return;
        }
        AVT avt;
        Iterator it = left_co.getAVTs().iterator();
        right_co.clearAVTs();
        while (it.hasNext()) {
            avt = (AVT)it.next();
            AVT newAVT = new AVT(avt.getBeginValue(), avt.getEndValue(), avt.getDescription()); 
            right_co.addAVT(newAVT);
        }
    }

	public boolean isDefaultOnNull() {
		return defaultOnNull;
	}

	public void setDefaultOnNull(boolean defaultOntNull) {
		defaultOnNull = defaultOntNull;
	}

	/**
	 * Derived only from the generate-always flag; defaultOnNull is not consulted, so the ON NULL
	 * constant is never returned here.
	 */
	public String getIdentityGeneration() {
		if (isAutoIncrementGenerateAlways()) {
			return IDENTITY_GENERATION_ALWAYS;
		}
		return IDENTITY_GENERATION_BY_DEFAULT;
	}
			
	/**
	 * True only for a mandatory column that is not part of the primary key; primary key columns
	 * return false even when mandatory.
	 */
	public boolean isMandatoryInDDL() {
		if (!isMandatory()) {
			return false;
		}
		if (isPKElement()) {
			return false;
		}
		return true;
	}
    
    /**
     * Name reported by getObjectTypeName for every Column.
     */
    public static final String TYPE_NAME = "Column";

	public boolean isJsonColumn() {
		return jsonColumn;
	}

	public void setJsonColumn(boolean jsonColumn) {
		this.jsonColumn = jsonColumn;
	}

	/**
	 * Starts as an empty string rather than null; copy does not transfer it or the JSON column
	 * flag.
	 */
	public String getJsonDataGuide() {
		return jsonDataGuide;
	}

	public void setJsonDataGuide(String jsonDataGuide) {
		this.jsonDataGuide = jsonDataGuide;
	}
}
