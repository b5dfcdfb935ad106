package oracle.dbtools.crest.model.design.relational;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.MappingDatatypeNameLogicalDataType;
import oracle.dbtools.crest.model.NameValidator;
import oracle.dbtools.crest.model.datatype.NativeDBType;
import oracle.dbtools.crest.model.datatype.StandardDatatypeNames;
import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

 /**
  * Represents an attribute of a view on a logical model, or a TableView in a relational model.
  */
 public class ColumnView extends AbstractViewElement
 {
     // constructors
 
     /**
      * Construct a ColumnView object for a RelationalView
      * 
      * @param par
      *            the owning RelationalView
      */
     public ColumnView(DesignPart par)
     {
         super(par);
     }
 
     /**
      * Construct a ColumnView object for a TableView
      * 
      * @param par
      *            the owning RelationalView
      * @param refColumn
      *            the ContainedObjectWithDomain base Column associated to
      *            ColumnView
      * @param fkAssoc
      *            the FKIndexAssociation that created this ColumnView. Only
      *            qualifies for ColumnView into TableView. Can be null.
      */
     public ColumnView(DesignPart par, FKElement refColumn, FKIndexAssociation fkAssoc)
     {
         super(par, refColumn, fkAssoc);
     }
 
 
     // methods
 
     public String getObjectTypeName()
     {
         return "ColumnView";
     }

     public String getIDPrefix() {
       return "CV";
     }
 
     /**
      * Returns the Datatype for this ColumnView. Currently ColumnView-s are
      * essentially "fake" columns which aren't really defined by their own
      * datatypes but provide a reference to some other Column's (ColumnView's)
      * datatype.
      * 
      * @return the Datatype referenced by this ColumnView.
      */
     public Datatype getDataType()
     {
         // The foreign-key path is taken only when the association ID is non-empty, the FK column
         // is not this column itself, and the column is not nested, inside a BST container, or a
         // reference with use 3.
         if (getFKAssociationID() != null && !"".equalsIgnoreCase(getFKAssociationID()) && getFKColumnID() != null 
                 && !getFKColumnID().equalsIgnoreCase(getObjectID()) && 
                 !isNested() && !(getContainer().isBST()) && !(isReference() && getUse() == 3)) {
             FKElement referencedColumn = (FKElement)getReferencedColumn();
             // An OID referenced column is skipped here; the next check still returns its datatype
             // through getReferencedColumn.
             if (referencedColumn != null && !referencedColumn.isOid()) {
                 return referencedColumn.getDataType();
             }
         }
         if (this.getReferencedColumn() != null) {
             return getReferencedColumn().getDataType();
         }
         // Property and Attribute Views (ColumnViews)
         if (this.getReferencedColumnView() != null) {
             Datatype type = this.getReferencedColumnView().getDataType();
             // A view datatype named UNKNOWN, in any letter case, is treated as unresolved so the
             // lookup falls through to the name-based resolution below.
             if (type != null && !"UNKNOWN".equalsIgnoreCase(type.getName())) {
                 return type;
             }
         }
         // now check for lists and domains
         RDBMSType dbtype = this.getSelectedRDBMSType();
         // The selected RDBMS type must be non-null here, because toString is called on it without
         // a check.
         String rdbmsName = this.getSelectedRDBMSType().toString();
         String colDatatype = removeBrackets(getDataTypeString());
         // use RDBMS name to logical;
         // use this compare to logical
         // if not possible lookup native and use native's logical
         // both should be a lighter lookup; last go check design
         String usedDatatype = StandardDatatypeNames.getUsedDatatypeName(colDatatype);
         // Lookup order: name-to-logical mapping, then the native type's logical type, then the
         // design's logical type set; the default domain's datatype is the last resort.
         LogicalDatatype logicalDatatype = MappingDatatypeNameLogicalDataType.getLogicalDatatype(dbtype, usedDatatype);
         if (logicalDatatype == null) {
             NativeDBType nt = StandardDatatypeNames.getNativeDBType(dbtype, usedDatatype);
             if (nt != null) {
                 logicalDatatype = nt.getLogicalDatatype();
             } //end if
         }
         if (logicalDatatype == null) {
             logicalDatatype = getDesign().getLogicalDatatypeSet().getLogTypeByNativeType(colDatatype, dbtype.getName());
         }
         if (logicalDatatype == null) {
             return getDesign().getDomainSet().getDefaultDomain().getDataType();
         }
         // else, call getDataTypeWithDefaults -- third argument needs to include the RDBMSType
         // TODO: get the parameters from the colDatatype string.
         Map parameters = new TreeMap();
         // The parameter map is always empty, so size, precision and scale fall back to the
         // defaults for this RDBMS.
         return ContainedObjectWithDomain.getDataTypeWithDefaults(logicalDatatype, parameters, rdbmsName);
     }   
     
     /**removes the brackets recursively*/
     protected String removeBrackets(String input) {
         int length = input.length();
         String result;
         
         int ind = input.indexOf("(");
         if (ind > 0) {
             result = input.substring(0, ind);
             int close_ind = input.indexOf(")");
             // The recursion runs only when text follows the closing bracket, so a trailing ")"
             // ends it.
             if (close_ind > 0 && close_ind < length - 1) {
                 String rest = input.substring(close_ind + 1, length);
                 result = result.trim() + " " + removeBrackets(rest).trim();
             }
         } else {
             result = input;
         }
         return result.trim();
     }
 
     public void copy(DesignObject desObject) throws IOException
     {
         ColumnView columnView = (ColumnView)desObject;

        super.copy(columnView);
        columnView.setDesign(getDesign());
         columnView.setTableAlias(getTableAlias());
         columnView.setAlias(getAlias());
         columnView.setHeaderAlias(getHeaderAlias());
         columnView.setExpression(getExpression());
         columnView.setDataType(getDataTypeString());
         columnView.setReferencedColumn(getReferencedColumn());
         columnView.setReferencedColumnView(getReferencedColumnView());
         columnView.setTable(getTable());
         columnView.setScopeId(getScopeId());
         columnView.setReference(this.isReference());
         columnView.setStructuredType(getStructuredType());
         columnView.setFKAssociationID(getFKAssociationID());
         columnView.setFKColumnID(getFKColumnID());
         columnView.setNullsAllowed(getNullsAllowed());
         columnView.setReference(isReference());
         columnView.setUse(getUse());
 
         // Use codes pick which type source is copied: 0 domain, 1 logical type with size,
         // precision and scale, 2 distinct type, 3 structured type with subtypes, 4 collection
         // type.
         if (getUse() == 0) {
             columnView.setDomain(getDomain());
         } else if (getUse() == 1) {
             columnView.setLogicalDatatype(getLogicalDatatype());
             columnView.setDataTypeParameter("size", getSize());
             columnView.setDataTypeParameter("precision", getPrecision());
             columnView.setDataTypeParameter("scale", getScale());
         } else if (getUse() == 3) {
             columnView.setStructuredType(getStructuredType());
             List list = columnView.getPermittedSubTypes();
             // The target's subtype list is replaced in place rather than merged, so the copy ends
             // with exactly this column's subtypes.
             list.clear();
             list.addAll(getPermittedSubTypes());
         } else if (getUse() == 4) {
             columnView.setCollectionType(getCollectionType());
         } else if (getUse() == 2) {
             columnView.setDistinctType(getDistinctType());
         }
         
         columnView.setPreviousColumn(isPreviousColumn());

         // Foreign key dependency is copied only inside the same design part, because those IDs
         // would not resolve in another part.
         if(this.getDesignPart() == columnView.getDesignPart()) {
             columnView.setDependOnForeignKeyID(this.getDependOnForeignKeyID());
             columnView.setDependOnForeignKey(this.getDependOnForeignKey());
             columnView.setDependOnFK_AsMandatory(this.isDependOnFK_AsMandatory());
         }
 
     }
 
     @Override
     public String getFormatedName(NameValidator sd, boolean quoted) {
         String presentationName = getPresentationName();
         // A presentation name differing from the name is quoted when quoting is requested or when
         // the validator rejects it.
         if(presentationName.equals(getName())){
             return super.getFormatedName(sd, quoted);
         }else{
             //if quotes are used or name is not valid shall be used as delimited function columns 
                if(quoted||(!sd.isValidName(presentationName))){
                 presentationName = "\"" + presentationName + "\"";
                }
         }
         return presentationName;
     }
 
     /**
      * Returns the first Column oriented parent from the referenced column view or column.
      * This method can return null for objects like ObjectAttribute, ScalarAttribute, ...
      * 
      * @return the first Column oriented parent or null if no Column is referenced from this.
      */
     public Column getFirstReferencedColumn() {
         ContainedObjectWithDomain referencedColumn = getReferencedColumn();
         if (referencedColumn == null) {
             referencedColumn = getReferencedColumnView();
         }
         if (referencedColumn instanceof Column) {
             return (Column) referencedColumn;
         } else {
             if (referencedColumn instanceof ColumnView) {
                 Column col = null;
                 ColumnView cv = (ColumnView) referencedColumn;
                 // This walks a chain of view columns until a real Column is found. It stops at
                 // null, at a reference back to this object, or on returning to any view already
                 // visited, which keeps an A=B, B=A cycle from looping forever.
                 Set<ColumnView> visited = new HashSet<ColumnView>();
                 visited.add(cv);
                 while(col == null && cv != null) {
                     FKElement refc = (FKElement) cv.getReferencedColumn();
             if (refc != null) {
                         if (refc instanceof Column) {
                             return (Column) refc;
                         } else if (refc instanceof ColumnView && refc != this) {
                             cv = (ColumnView) refc;
                             // break in the possible circular referencing where we do A=B, B=A
                             if (cv == referencedColumn || !visited.add(cv)) {
                                 break;
                             }
                         } else {
                             cv = null;
                         }
                     } else {
                         cv = null;
                     }
                 }
             }
         }
         return null;
     }
 
 }
