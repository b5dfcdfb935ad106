/*
 * Models one attribute of a structured type: it holds either a pending type ID or a resolved type
 * object (a domain, logical datatype, distinct type, structured type or collection type), plus its
 * own size, precision, scale and units, and renders these as datatype strings. getType resolves
 * the pending ID through the design on first use and, once loading has finished, falls back to the
 * default domain; most readers of the type go through it. When the type is a structured type, or a
 * collection whose element type is one, a DTReference is kept that links that type (source) to the
 * owning structured type (target). A relation ID loaded before its objects exist is stored first,
 * and creation is retried through a task queued on the design part.
 */
package oracle.dbtools.crest.model.design.datatypes;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.Task;
import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.logging.Logger;

public class TypeElement extends DesignObject implements DataTypeObject {

  public static final String TYPE_NAME = "TypeElement";

  /**
   * Owning structured type: the target of the reference relation, the prefix in getLongName, and
   * the parent this element detaches from in remove.
   */
  private StructuredType structuredType;

  /**
   * Chooses REF rendering and TYPE_REFERENCE over TYPE_STRUCT_COMPOSITION when the type is a
   * structured type.
   */
  private boolean isReference;

  /**
   * Resolved type. While typeID is non-empty, getType looks it up again and overwrites this field.
   */
  private DesignObject type;
  /**
   * Pending type ID; the empty string means nothing is pending, and getType resets it to empty
   * once a type has been chosen.
   */
  private String typeID = "";

  /**
   * Kept as text so an empty value can mean no size; the formatting code prints it only when it is
   * non-null and non-empty.
   */
  private String size = "";

  private int precision;

  private int scale;

  /**
   * Relation owned by this element. It is removed whenever the type no longer leads to a
   * structured type, and when this element is removed.
   */
  private DTReference referenceRelation;

  /**
   * Object ID given to a newly created relation, so that a relation restored by ID keeps that ID.
   */
  private String referenceRelationID;

  /**
   * Single event instance reused by setReference and setType.
   */
  protected ObjectChangeEvent sharedEvent = new ObjectChangeEvent(
      "ChangeEvent");

  public static final String PARAM_SCALE = "scale";
  public static final String PARAM_PRECISION = "precision";
  public static final String PARAM_SIZE = "size";

  // Datatype descriptors
  public static final int TYPE_NONE_COMPLEX = 0;
  public static final int TYPE_REFERENCE = 1;
  public static final int TYPE_STRUCT_COMPOSITION = 2;

  /**
   * The collection descriptors are chosen from the element type's own descriptor, so they depend
   * on that element's type and reference flag.
   */
  public static final int TYPE_COLLECTION_OF_REFS = 3;
  public static final int TYPE_COLLECTION_OF_EMBEDDED_STR = 4;
  public static final int TYPE_COLLECTION_OF_COLLECTION_TYPE = 5;
  public static final int TYPE_COLLECTION_OF_BASIC_TYPE = 6;

  /**
   * getDatatypeDescriptor recomputes this field on every call before returning it, so this initial
   * value is never what a caller sees.
   */
  private int datatypeDescriptor = TYPE_COLLECTION_OF_EMBEDDED_STR;

  private boolean mandatory = false;

  /**
   * Set whenever the resolved or assigned type is a Domain; getDataTypePresentationForHive reads
   * it for domain types.
   */
  private Domain domain;
  private String units;
  private String getterName;
  private String setterName;
  /**
   * Cache filled lazily by getNativeDataType from the selected RDBMS.
   */
  private String nativeDataType; 
  /**
   * Returned by getTypeObjLongName only for types that are neither structured nor collection
   * types.
   */
  private String typeObjLongName;

  public TypeElement(final DesignPart designPart,
      final StructuredType structuredType) {
    super(designPart);
    this.structuredType = structuredType;
  }

  public void setStructuredType(final StructuredType structuredType) {
    this.structuredType = structuredType;
  }

  public StructuredType getStructuredType() {
    return this.structuredType;
  }

  public String getObjectTypeName() {
    return TYPE_NAME;
  }

  public boolean isDesignLevelAccessibleObject() {
    return true;
  }

  @Override
  public String getIDPrefix() {
    return TypeElement.TYPE_NAME;
  }

  public boolean isReference() {
    return this.isReference;
  }

  public void setReference(final boolean isReference) {
    if (this.isReference != isReference) {
      // The event fires only on an actual change, so setting the same value again notifies no
      // listeners.
      this.isReference = isReference;
      fireChange(sharedEvent);
    }
  }

  public void remove() {

	  // The reference relation is dropped first, while the owning type and type are still set, and
	  // only then is the element detached from its owner and removed by the base class.
	  updateReference(null);
	  if(this.structuredType!=null){
		  this.structuredType.remove(this);
	  }

	  if(referenceRelation!=null){
		  // The back-link is cleared before removal, so the relation no longer points at this
		  // element while it is being removed.
		  referenceRelation.setTypeElement(null);
		  referenceRelation.remove();
		  referenceRelation=null;
	  }

	  super.remove();
  }

  /**
   * Resolves the type from the pending type ID, falling back to the default
   * domain when no type can be found.
   */
  public DesignObject getType() {
    // Example: typeID "X" that resolves leaves type set and typeID cleared, so later calls skip
    // the lookup and return the cached type.
    if (!"".equalsIgnoreCase(this.typeID)) {
      this.type = getDesign().getDesignObject(this.typeID);
      if (this.type != null) {
        this.typeID = "";
        if (this.type instanceof Domain) {
          this.domain = (Domain) this.type;
        }
      } else {
        // While the design is loading, an unresolved ID stays pending so a later call can retry;
        // after loading, the default domain is used instead.
        if (!getDesign().isLoading()) {
          type = getDesign().getDomainSet().getDefaultDomain();
          domain = (Domain) type;
          this.typeID = "";
          // This call re-enters getType, which now finds no pending ID and a non-null type and
          // returns at once.
          setDataTypeDescriptor();
        }
      }
    } else if (this.type == null )
    {
    	// No pending ID and no type: the default domain is assigned, so callers see a domain
    	// rather than null.
    	type = getDesign().getDomainSet().getDefaultDomain();
        domain = (Domain) type;
        setDataTypeDescriptor();
    }
    return this.type;
  }

  public void setType(final DesignObject type) {
    // Compared by identity; a non-empty typeID still wins on the next getType call.
    if (this.type != type) {
      this.type = type;
      if (this.type instanceof Domain) {
        this.domain = (Domain) this.type;
      }
      fireChange(sharedEvent);
    }
  }

  private void setDataTypeDescriptor() {
    // Resolves any pending ID first, so the descriptor reflects the current type.
    getType();
    // If type is still null, the descriptor becomes TYPE_NONE_COMPLEX. A type that matches no
    // complex branch below, such as a domain or logical type, is also TYPE_NONE_COMPLEX.
    if (this.type == null) { // Unknown type
      this.datatypeDescriptor = TYPE_NONE_COMPLEX;
    } else if ((this.type instanceof StructuredType) && this.isReference) {
      this.datatypeDescriptor = TYPE_REFERENCE;
    } else if ((this.type instanceof StructuredType)
        && !(this.isReference)) {
      this.datatypeDescriptor = TYPE_STRUCT_COMPOSITION;
    } else if (this.type instanceof CollectionType) {
       // Recurses through the element type's getDatatypeDescriptor. Example: a collection whose
       // element is a reference to a structured type gives the element TYPE_REFERENCE, and this
       // element TYPE_COLLECTION_OF_REFS.
       final TypeElement coltype = ((CollectionType) this.type)
           .getElementType();

       if (coltype.getDatatypeDescriptor() == TYPE_REFERENCE) {
         this.datatypeDescriptor = TYPE_COLLECTION_OF_REFS;
       } else if (coltype.getDatatypeDescriptor() == TYPE_STRUCT_COMPOSITION) {
        this.datatypeDescriptor = TYPE_COLLECTION_OF_EMBEDDED_STR;
      } else if ((coltype.getType() instanceof CollectionType)) {
        this.datatypeDescriptor =  TYPE_COLLECTION_OF_COLLECTION_TYPE;
      } else {
        this.datatypeDescriptor = TYPE_COLLECTION_OF_BASIC_TYPE;
      }
    } else {
      this.datatypeDescriptor = TYPE_NONE_COMPLEX;
    }
  }

  public void updateReference() {
    // Reads the field directly rather than through getType, so a pending type ID is not resolved
    // here.
    if (this.type instanceof StructuredType) {
      final StructuredType newParent = (StructuredType) this.type;

      // During loading, no relation is built for a structured type, but the other branches still
      // clear an existing one.
      if (!getDesign().isLoading()) {
        updateReference(newParent);
      }
    } else if (this.type instanceof CollectionType) {
      final DesignObject coltype = ((CollectionType) this.type)
          .getElementType().getType();

      if (coltype instanceof StructuredType) {
        final StructuredType newParent = (StructuredType) coltype;
        if (!getDesign().isLoading()) {
          updateReference(newParent);
        }
      } else {
        updateReference(null);
      }
    } else {
      updateReference(null);
    }

    // Fired on every call, whichever branch ran.
    fireChange(ObjectChangeEvent.HIERARCHICAL_PARENT_CHANGED);
  }

  public String getDataType() {
    return formatDataType();
  }

  /**
   * Renders the type for the named RDBMS. Logical and distinct types return straight from
   * createDataType; the other branches fall through to a shared formatter, and an unknown type
   * gives "NONE".
   */
  public String getDataType(final String rdbmsName) {

    String fSize = "";
    int fPrecision = 0;
    int fScale = 0;
    String dtName = "NONE";

    if (getType() != null) {
      if (getType() instanceof Domain) {
    	final Domain dom = (Domain) getType();
        final LogicalDatatype logicalDatatype = dom.getLogicalDatatype();
        // A domain contributes its own size, precision and scale, not this element's.
        final Map map = new TreeMap();
        map.put(PARAM_SIZE, "" + dom.getSize());
        map.put(PARAM_PRECISION, "" + dom.getPrecision());
        map.put(PARAM_SCALE, "" + dom.getScale());
        dtName = logicalDatatype.createDataType(rdbmsName, map).toString();
      } else if (getType() instanceof LogicalDatatype) {
        fSize = this.size;
        fPrecision = this.precision;
        fScale = this.scale;

        final Map map = new TreeMap();
        map.put(PARAM_SIZE, "" + fSize);
        // Example: size "20" with units "CHAR" passes "20 CHAR" as the size parameter.
        if (this.getUnits() != null && this.getUnits().length() > 0) {
          map.put(PARAM_SIZE, fSize + " " + this.getUnits());
        } else {
          map.put(PARAM_SIZE, "" + fSize);
        }
        map.put(PARAM_PRECISION, "" + this.precision);
        map.put(PARAM_SCALE, "" + this.scale);

        return ((LogicalDatatype) getType()).createDataType(rdbmsName, map)
            .toString();
      } else if (getType() instanceof DistinctType) {
        final DistinctType dt = (DistinctType) getType();

        // A distinct type without a logical datatype keeps dtName "NONE".
        if (dt.getLogicalDataType() != null) {
          fSize = dt.getSize();
          fPrecision = dt.getPrecision();
          fScale = dt.getScale();

          final Map map = new TreeMap();
          map.put(PARAM_SIZE, "" + fSize);
          map.put(PARAM_PRECISION, "" + fPrecision);
          map.put(PARAM_SCALE, "" + fScale);

          return dt.getLogicalDataType().createDataType(rdbmsName, map)
              .toString();
        }
      } else if (getType() instanceof StructuredType) {
        if (this.isReference) {
          // A reference to structured type T renders as "REF T".
          dtName = "REF " + getType().getName();
        } else {
          dtName = getType().getName();
        }
      } else if (getType() instanceof CollectionType) {
        dtName = getType().getName();
      }

      final StringBuffer logical = new StringBuffer(dtName);

      boolean needBracket = false;
      boolean needComma = false;

      if (((fSize != null) && !fSize.equals("")) || (fPrecision > 0)
          || (fScale > 0)) {
        needBracket = true;
      }
      if (needBracket) {
        logical.append('(');
      }

      if ((fSize != null) && !fSize.equals("")) {
        logical.append(fSize);
        needComma = true;
      }
      if (fPrecision > 0) {
        if (needComma) {
          logical.append(", ");
        }
        logical.append(fPrecision);
        needComma = true;
      }
      if (fScale > 0) {
        if (needComma) {
          logical.append(", ");
        }
        logical.append(fScale);
      }

      if (needBracket) {
        logical.append(')');
      }

      return logical.toString();
    }

    return "NONE";
  }

  public String getDataTypePresentationForHive() {

	  // Hive mappings are always derived from the Oracle 12c RDBMS rendering.
	  String rdbmsName = StorageDesignOraclev12c.RDBMS_TYPE.getName();

	  // Built from this element's own size, precision and scale, including for domain types.
	  Map parameters = new TreeMap();
	  parameters.put(PARAM_SIZE, ""  + this.size);
	  parameters.put(PARAM_PRECISION, "" + String.valueOf(this.precision));
	  parameters.put(PARAM_SCALE, "" + String.valueOf(this.scale));

	  String type="String";
	  try
	  {
		  LogicalDatatype lt = null;

		  if(this.getType() instanceof LogicalDatatype)
		  {
			  lt = (LogicalDatatype)this.getType();
		  }else
		  if(this.getType() instanceof DistinctType)
		  {
			  lt = ((DistinctType)this.getType()).getLogicalDataType();
		  }

		  // Each type kind tries the logical datatype's direct Hive mapping first; when that
		  // returns null, it renders the Oracle type and converts it to Hive.
		  if(this.getType() instanceof Domain)
		  {
			 if (this.getDomain() == null)
			 {
				 return type;
			 }

			 lt = this.getDomain().getLogicalDatatype();
			 type = lt.getDataTypeForHive(parameters);
			 if (type != null)
			 {
				 return type;
			 }
			 type = this.getDomain().getDataType(rdbmsName).toString();
			 type = lt.transformOracleTypeToHive(type);
			 return type;
		  }else
		  if((this.getType() instanceof LogicalDatatype)||(this.getType() instanceof DistinctType))
		  {
			  // A distinct type with no logical datatype keeps the default "String".
			  if(lt == null)
				  return type;

			  type = lt.getDataTypeForHive(parameters);
			  if (type != null)
			  {
				  return type;
			  }

			  type = ContainedObjectWithDomain.getDataTypeWithDefaults(lt, parameters, rdbmsName).toString();
			  type = lt.transformOracleTypeToHive(type);
			  return type;
		  }
		  else if(this.getType() instanceof StructuredType)
		 {
			  // Structured and collection types produce their own Hive presentation.
			  return ((StructuredType)this.getType()).getDataTypePresentationForHive();
		 }else
		 if(this.getType()  instanceof CollectionType)
		 {
			 return ((CollectionType)this.getType()).getDataTypePresentationForHive();
		 }
		  else if (!"String".equalsIgnoreCase(type)) {
		  }

	  }catch(Exception e)
	  {
		  // Any failure is logged, and the value reached so far, "String" by default, is returned.
		  Logger.error(e);
	  }

	  return type;
  }

  /**
   * Builds the design-level name, not an RDBMS-specific one. Examples: a logical type named V with
   * size "20" and units "CHAR" gives "V (20 CHAR)"; precision 10 and scale 2 with an empty size
   * give "V (10, 2)"; a domain prints only its name.
   */
  private String formatDataType() {

    String fSize = "";
    int fPrecision = 0;
    int fScale = 0;

    String dtName = "NONE";

    if (getType() != null) {
      if (getType() instanceof Domain) {
        dtName = getType().getName();
      } else if (getType() instanceof LogicalDatatype) {
        fSize = this.size;
        fPrecision = this.precision;
        fScale = this.scale;

        dtName = getType().getName();
      } else if (getType() instanceof DistinctType) {
        final DistinctType dt = (DistinctType) getType();

        if (dt.getLogicalDataType() != null) {
          fSize = dt.getSize();
          fPrecision = dt.getPrecision();
          fScale = dt.getScale();

          dtName = dt.getLogicalDataType().getName();
        }
      } else if (getType() instanceof StructuredType) {
        if (this.isReference) {
          dtName = "REF " + getType().getName();
        } else {
          dtName = getType().getName();
        }
      } else if (getType() instanceof CollectionType) {
        dtName = getType().getName();
      }

      final StringBuffer logical = new StringBuffer(dtName);

      boolean needBracket = false;
      boolean needComma = false;

      if (((fSize != null) && !fSize.equals("")) || (fPrecision > 0)
          || (fScale > 0)) {
        needBracket = true;
      }
      if (needBracket) {
        // The leading space separates the name from the bracket, e.g. "V (10)"; the bracket is
        // added only when some part follows.
        logical.append(" (");
      }

      if ((fSize != null) && !fSize.equals("")) {
        logical.append(fSize);
        if (this.getUnits() != null && this.getUnits().length() > 0) {
          logical.append(" " + this.getUnits());
        }
        needComma = true;
      }
      if (fPrecision > 0) {
        if (needComma) {
          logical.append(", ");
        }
        logical.append(fPrecision);
        needComma = true;
      }
      // A comma comes before scale only when size or precision was printed, so a scale of 2 alone
      // gives "V (2)".
      if (fScale > 0) {
        if (needComma) {
          logical.append(", ");
        }
        logical.append(fScale);
      }

      if (needBracket) {
        logical.append(')');
      }

      return logical.toString();
    }

    return "NONE";
  }

  public int getPrecision() {
    return this.precision;
  }

  public void setPrecision(final int precision) {
    this.precision = precision;
  }

  public int getScale() {
    return this.scale;
  }

  public void setScale(final int scale) {
    this.scale = scale;
  }

  public String getSize() {
    return this.size;
  }

  public void setSize(final String size) {
    this.size = size;
  }

  public void copy(final DesignObject designObject) throws IOException {
    super.copy(designObject);

    // The copy runs from this element to the given object, which must be a TypeElement or the cast
    // fails.
    final TypeElement typeElement = (TypeElement) designObject;
    typeElement.setMandatory(isMandatory() );
    this.copyDataType(typeElement);
  }

  public void copyDataType(final TypeElement typeElement){
	  // getType resolves any pending ID first, so the target receives a resolved type object
	  // rather than an ID.
	  typeElement.setType(this.getType());
	  typeElement.setSize(this.getSize());
	  typeElement.setPrecision(this.getPrecision());
	  typeElement.setScale(this.getScale());
	  typeElement.setUnits(this.getUnits());
	  typeElement.setReference(this.isReference());
  }

  /**
   * Keeps the relation consistent with newParent: null removes any relation; otherwise an existing
   * relation whose source matches the current type, or the current collection's data type, is only
   * refreshed, and any other relation is replaced.
   */
  protected void updateReference(final StructuredType newParent) {
    if (newParent == null) {
      if (this.referenceRelation != null) {
        this.referenceRelation.setTypeElement(null);
        this.referenceRelation.remove();
        this.referenceRelation = null;
      }
    } else {
      if (this.referenceRelation != null) {
        // The comparison uses the current type field, not newParent.
        if (this.referenceRelation.getSourceDTObject() == this.type) {
          this.referenceRelation.updatePresentation();
          return;
        } else {
          if (this.type instanceof CollectionType) {
            final CollectionType ct = (CollectionType) this.type;
            if (ct.getDataType() == this.referenceRelation
                .getSourceDTObject()) {
              this.referenceRelation.updatePresentation();
              return;
            }
          }
        }
        this.referenceRelation.setTypeElement(null);
        this.referenceRelation.remove();
      }

      // A fresh relation reuses the stored relation ID when one is set, and it links the
      // referenced type (source) to the owning type (target).
      this.referenceRelation = getDesign().getDataTypesDesign()
          .createDTReference();
      if (this.referenceRelationID != null
          && !"".equals(this.referenceRelationID)) {
        this.referenceRelation.setObjectID(this.referenceRelationID);
      }
      this.referenceRelation.setTypeElement(this);
      this.referenceRelation.setSourceDTObject(newParent);
      this.referenceRelation.setTargetDTObject(this.structuredType);
      this.referenceRelation.updatePresentation();
    }
  }

  public DTReference getReferenceRelation() {
    return this.referenceRelation;
  }

  public void setReferenceRelation(final DTReference referenceRelation) {
    this.referenceRelation = referenceRelation;
  }

  public String getLongName() {
    // Gives "Owner.attribute"; it requires a non-null owning structured type.
    return this.structuredType.getName().concat(".").concat(getName());
  }

  public void setTypeID(final String typeID) {
    this.typeID = typeID;
  }

  /**
   * Does not resolve; it returns the resolved type's ID when present, and otherwise the pending
   * ID, which may be empty.
   */
  public String getTypeID() {
    if (this.type != null) {
      return this.type.getObjectID();
    }

    return this.typeID;
  }

  public int getDatatypeDescriptor() {
    // set it proactively depending on datatype.
    setDataTypeDescriptor();

    return this.datatypeDescriptor;
  }

  public boolean isMandatory() {
    return this.mandatory;
  }

  public void setMandatory(final boolean mandatory) {
    this.mandatory = mandatory;
  }

  public boolean isReadOnly() {
    final StructuredType parent = getStructuredType();

    if (parent != null) {
      // An element of a read-only type is read-only, whatever its own state.
      if (parent.isReadOnly()) {
        return true;
      }
    }

    return super.isReadOnly();
  }

  public String getReferenceRelationID() {
    // A live relation's ID takes precedence over the stored one.
    if (this.referenceRelation != null){
      return this.referenceRelation.getObjectID();
    }
	 return this.referenceRelationID;
  }

  public void setReferenceRelationID(final String id) {
    this.referenceRelationID = id;

    // A null ID triggers no attempt; otherwise the relation is created at once if the type is
    // already available.
    if (this.referenceRelationID != null && this.referenceRelation ==null) {
      createReferenceRelation();
    }

    // Retry later if the relation could not be created yet
    if (this.referenceRelationID != null && this.referenceRelation == null)
    {
      // When immediate creation fails, for example because no type resolves yet, a task is queued
      // to try again later.
      getDesignPart().addTask(new CreateReferenceRelationTask(this));
    }
  }

  /**
   * Unlike updateReference(), it ignores the loading state, and for a collection whose element
   * type is not structured it leaves any existing relation untouched.
   */
  public void updateReferenceNew()
  {
	  if (this.type instanceof StructuredType) {
	      final StructuredType newParent = (StructuredType) this.type;
	        updateReference(newParent);
	    } else if (this.type instanceof CollectionType) {
	      final DesignObject coltype = ((CollectionType) this.type)
	          .getElementType().getType();

	      if (coltype instanceof StructuredType) {
	        final StructuredType newParent = (StructuredType) coltype;
	        updateReference(newParent);
	      }
	    } else {
	      updateReference(null);
	    }

	  fireChange(ObjectChangeEvent.HIERARCHICAL_PARENT_CHANGED);
  }

  public class CreateReferenceRelationTask implements Task {
    /**
     * Element whose relation this task tries to create.
     */
    TypeElement te;
    private static final String TASK_NAME = "create ReferenceRelation task";

    CreateReferenceRelationTask(final TypeElement typeElement) {
      this.te = typeElement;

    }

    public boolean execute() {
      this.te.createReferenceRelation();

      // Reports success only once the relation exists.
      return (this.te.referenceRelation != null);
    }

    public String toString() {
      return TASK_NAME;
    }
  }

  private void createReferenceRelation() {
    // Acts only when getType returns non-null, which after loading also covers the default-domain
    // fallback.
    if (getType() != null) {
      updateReferenceNew();
    }
  }

  public Domain getDomain() {
    return this.domain;
  }

  public String getUnits() {
    return this.units;
  }

  public void setUnits(final String units) {
    this.units = units;
  }

  public String getGetterName() {
    return this.getterName;
  }

  public void setGetterName(final String getterName) {
    this.getterName = getterName;
  }

  public String getSetterName() {
    return this.setterName;
  }

  public void setSetterName(final String setterName) {
    this.setterName = setterName;
  }

  public String getNativeDataType() {
    // Derive the native type from the selected RDBMS when none is set
    if (nativeDataType == null || nativeDataType.isEmpty()) {
      RDBMSType rdbmsType = getSelectedRDBMSType();
      if (rdbmsType != null) {
        nativeDataType = getDataType(rdbmsType.getName());
      }
    }
    return nativeDataType;
  }

  public void setNativeDataType(String aType) {
    this.nativeDataType = aType;
  }
 	
  public String getTypeObjLongName() {
    DesignObject type = getType();
    if ((type instanceof StructuredType) || (type instanceof CollectionType)) {
        // A storage-level proxy's long name is preferred; the plain type name is the fallback when
        // there is no storage design or proxy.
        StorageDesign sd = getDesign().getRelationalDesign().getStorageDesign();
        if (sd != null) {
          RelationalObjectProxy typeProxy = sd.getProxy(type);
          if (typeProxy != null) {
              return typeProxy.getLongName();
          }
        }
      return type.getName();
    } else {
      return typeObjLongName;
    }
  }
  public void setTypeObjLongName(String longName) {
    this.typeObjLongName = longName;
  }
}
