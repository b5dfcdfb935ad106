/*
 * Holds the metadata of one database column and decides whether a source column can be loaded into
 * a target column. The constructors and setters fill the fields. compare reads name, data type,
 * lengths, precision, scale and character semantics from both columns, returning 0 when the target
 * can hold the source and a non-zero value otherwise. A mapped target name together with the
 * create-table flag switches compare to a name-mapping check. equals and hashCode give a looser
 * test on name, type and byte length, and toString prints most fields.
 */
package oracle.dataingest.metadata.model;

import java.util.Comparator;

/**
 * compare is a fit test rather than an ordering: swapping the arguments can turn a 0 into -1, as
 * when the target is longer than the source.
 */
public class Column implements Comparator<Column> {
  /*
   * Create an in-memory column metadata object.
   */

  public Column() {
  }

  public Column(String name) {
    this.name = name;
  }

  public Column(String name, String dataType) {
    this.name = name;
    this.dataType = dataType;
    
  }

  /**
   * varchar2Semantics fills characterSemantics, while columnType, the create-table flag, the
   * mapped target name and the constraint flags keep their field defaults.
   */
  public Column(String name, String dataType, Integer dataLength,
                Integer charLength, Integer scale, Integer precision, String varchar2Semantics,
                Integer position, Boolean nullable, Boolean hasDefaultValue,
                Integer expandedByteLength) {
    this.name = name;
    this.dataType = dataType;
    this.dataLength = dataLength;
    this.charLength = charLength;
    this.scale  = scale;
    this.precision = precision;
    this.characterSemantics = varchar2Semantics;
    this.position = position;
    this.nullable = nullable;
    this.hasDefaultValue = hasDefaultValue;
    this.expandedByteLength = expandedByteLength;
  }

  
  @Override
  public int compare(Column srcColumn, Column trgColumn) {
    // Starts at 1 so that a mismatch where the source name does not sort first, or equal names
    // with different types, returns 1.
    int    result               = 1;
    int    prec1         = -1;
    int    prec2         = -1;
    int    scale1        = -1;
    int    scale2        = -1;
    int    dataLength1   = -1;
    int    dataLength2   = -1;
    int    charLength1   = -1;
    int    charLength2   = -1;
    String dataType;
    String charSemantics1;
    String charSemantics2;
    
    // The field defaults to false, so this branch runs only after setIsCreateTable(true).
    if (srcColumn.getIsCreateTable() == true) {
      String targetColumnName = srcColumn.getTargetColumnName();
      // With a mapped target name, only that name and the data type decide, giving 0 or -1 and
      // skipping every size check below.
      if (targetColumnName != null && targetColumnName.length() > 0) {
        if (targetColumnName.equals(trgColumn.getName()) &&
            srcColumn.getDataType().equals(trgColumn.getDataType())) {
          return 0;
        } else {
          return -1;
        }
      }
    }

    // Compare the column names and data types first
    if (srcColumn.getName().equals(trgColumn.getName()) &&
        srcColumn.getDataType().equals(trgColumn.getDataType())) {
      // The column names and their data types matched.
      dataType = srcColumn.getDataType();
      // Matching uses the upper-cased type, so "varchar2" and "VARCHAR2" take the same branch.
      switch (dataType.toUpperCase()) {
      case "LONG":
      case "LONG RAW":
        // LONG and LONG RAW never count as a match, whatever their sizes.
        result = -1;
        break;

      case "NUMBER":
        prec1 = srcColumn.getPrecision().intValue();
        scale1 = srcColumn.getScale().intValue();        
        prec2 = trgColumn.getPrecision().intValue();
        scale2 = trgColumn.getScale().intValue();
        // Both precision and scale must be at least the source's: for a source of 10,2, a target
        // of 12,2 gives 0 but 12,1 gives -1; intValue above needs all four values set.
        if (prec2 >= prec1 && scale2 >= scale1) {
          result = 0;
        } else {
          result = -1;
        }
        break;

      case "VARCHAR2":
      case "CHAR":
        charSemantics1 = srcColumn.getCharacterSemantics();
        charSemantics2 = trgColumn.getCharacterSemantics();
        dataLength1 = srcColumn.getDataLength();
        dataLength2 = trgColumn.getDataLength();
        charLength1 = srcColumn.getCharLength();
        // A target without a char length counts as -1, so the both-CHAR branch below returns -1
        // for any source length of zero or more.
        charLength2 = trgColumn.getCharLength() != null ? trgColumn.getCharLength() : -1;
        // Semantics accept the full word or its one-letter form, in any case, on each side.
        if ((charSemantics1.equalsIgnoreCase("BYTE") || charSemantics1.equalsIgnoreCase("B")) && 
            (charSemantics2.equalsIgnoreCase("BYTE") || charSemantics2.equalsIgnoreCase("B"))) {
          if (dataLength2 >= dataLength1) {
            result = 0;
          } else {
            result = -1;
          }
        } else if ((charSemantics1.equalsIgnoreCase(CHAR_SEMANTICS) || charSemantics1.equalsIgnoreCase("C")) && 
            (charSemantics2.equalsIgnoreCase(CHAR_SEMANTICS) || charSemantics2.equalsIgnoreCase("C"))) {
          if (charLength2 >= charLength1) {
            result = 0;
          } else {
            result = -1;
          }
        } else if ((charSemantics1.equalsIgnoreCase(BYTE_SEMANTICS) || charSemantics1.equalsIgnoreCase("B")) && 
                    (charSemantics2.equalsIgnoreCase(CHAR_SEMANTICS) || charSemantics2.equalsIgnoreCase("C"))) {
          // A BYTE source going into a CHAR target compares byte lengths only.
          if (dataLength2 >= dataLength1) {
            result = 0;
          } else {
            result = -1;
          }
        } else {
          // Otherwise the target needs room for the widest byte expansion of each character
          if (charLength1 * CHAR_TO_BYTE_RATIO < MAX_VARCHAR2_COLUMN_LENGTH) {
            if (dataLength2 >= CHAR_TO_BYTE_RATIO * charLength1) {
              result = 0;
            } else {
              result = -1;
            }
          } else {
            result = -1;
          }
        }
        break;
        
      case "NVARCHAR2":
      case "NCHAR":
        charLength1 = srcColumn.getCharLength();
        charLength2 = trgColumn.getCharLength();
        // National character types compare character counts only.
        if (charLength2 >= charLength1) {
          result = 0;
          } else {
            result = -1;
          }
        break;

      case "RAW":
        dataLength1 = srcColumn.getDataLength();
        dataLength2 = trgColumn.getDataLength();
        // RAW compares byte lengths only.
        if (dataLength2 >= dataLength1) {
          result = 0;
        } else {
          result = -1;
        }
        break;
 
      default:
        // Any other type matches on name and type alone, with no size check.
        result = 0;
        break;        
      }
    } else {
      // On a name or type mismatch the sign follows name order: -1 when the source name sorts
      // first, otherwise the initial 1.
      if (srcColumn.getName().compareTo(trgColumn.getName()) < 0) {
        result = -1;
      }
    }
    // Result == 0 means match, anything else means mismatch
    return result;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof Column) {
      Column target = (Column)object;
      // True when name and type match and this column's byte length is no larger than the other
      // column's.
      return ((this.getName().equals(target.getName())) &&
              (this.getDataType().equals(target.getDataType())) &&
              (this.getDataLength() <= target.getDataLength()));
    }
    return(false);
  }

  /*
   * Accessor methods of the attributes of "column" object
   */

  public Integer getCharLength() {
    return charLength;
  }

  public String getCharacterSemantics() {
    return characterSemantics;
  }

  public Integer getColumnType() {
    return columnType;
  }

  /**
   * Unboxes the Integer field, so a length must have been set first.
   */
  public int getDataLength() {
    return dataLength;
  }

  public String getDataType() {
    return dataType;
  }

  public Integer getExpandedByteLength() {
    return expandedByteLength;
  }

  public Boolean getHasDefaultValue() {
    return hasDefaultValue;
  }

  public Boolean getIsCreateTable() {
    return isCreateTable;
  }

  public String getName() {
    return name;
  }

  public Integer getPosition() {
    return position;
  }

  public Integer getPrecision() {
    return precision;
  }

  public Integer getScale() {
    return scale;
  }

  public String getTargetColumnName() {
    return targetColumnName;
  }

  @Override
  public int hashCode() {
    // Sums the hash codes of name, data type and character semantics, so all three must be set.
    return name.hashCode() + dataType.hashCode() +
           characterSemantics.hashCode();
  }

  public Boolean isNullable() {
    return nullable;
  }

  public void setCharLength(Integer charLength) {
    this.charLength = charLength;
  }

  public void setCharacterSemantics(String varchar2Semantics) {
    this.characterSemantics = varchar2Semantics;
  }

  public void setColumnType(Integer columnType) {
    this.columnType = columnType;
  }

  /**
   * setDataLength and setPosition take an int and box it into the Integer field.
   */
  public void setDataLength(int size) {
    this.dataLength = size;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public void setExpandedByteLength(Integer expandedByteLength) {
    this.expandedByteLength = expandedByteLength;
  }

  public void setHasDefaultValue(Boolean hasDefaultValue) {
    this.hasDefaultValue = hasDefaultValue;
  }

  public void setIsCreateTable(Boolean isCreateTable) {
    this.isCreateTable = isCreateTable;
  }
    
  public void setName(String name) {
    this.name = name;
  }

  public void setNullable(Boolean nullable) {
    this.nullable = nullable;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setPrecision(Integer precision) {
    this.precision = precision;
  }

  public void setScale(Integer scale) {
    this.scale = scale;
  }

  public void setTargetColumnName(String targetColumnName) {
    this.targetColumnName = targetColumnName;
  }
  
  public Boolean getIsRely() {
    return isRely;
  }

  public void setIsRely(Boolean isRely) {
    this.isRely = isRely;
  }

  public Boolean getIsValidated() {
    return isValidated;
  }

  public void setIsValidated(Boolean isValidated) {
    this.isValidated = isValidated;
  }

  public Boolean getIsNotNullConstraint() {
    return isNotNullConstraint;
  }

  public void setIsNotNullConstraint(Boolean isNotNullConstraint) {
    this.isNotNullConstraint = isNotNullConstraint;
  }

  @Override
  public String toString() {
    // Prints the size, semantics, position and nullability fields; columnType, the create-table
    // flag, the mapped target name and the constraint flags are left out.
    StringBuilder sb = new StringBuilder();
    sb.append("Name: ");
    sb.append(name);
    
    sb.append(" Data Type: ");
    sb.append(dataType);
    
    sb.append(" Data Length: ");
    sb.append(dataLength);

    sb.append(" Char Length: ");
    sb.append(charLength);

    sb.append(" Data Scale: ");
    sb.append(scale);

    sb.append(" Data Precision: ");
    sb.append(precision);

    sb.append(" Character Semantics: ");
    sb.append(characterSemantics);
    
    sb.append(" Ordinal Position: ");
    sb.append(position);
    
    sb.append(" Nullable: ");
    sb.append(nullable);
    
    sb.append(" Has Default Value: ");
    sb.append(hasDefaultValue);
    
    sb.append(" Expanded Byte Length: ");
    sb.append(expandedByteLength);

    return sb.toString();
  }

  private String name;
  private String dataType;
  /**
   * Defaults to 1, the same value as SOURCE_COLUMN.
   */
  private Integer columnType = Integer.valueOf(1);
  private Integer dataLength;
  private Integer charLength;
  private Integer scale;
  private Integer precision;
  private String characterSemantics;
  private Integer position;
  private Boolean nullable;
  private Boolean hasDefaultValue;
  private Integer expandedByteLength;
  /**
   * While false, compare skips the mapped-name check.
   */
  private Boolean isCreateTable = false;
  private String targetColumnName = "";
  private Boolean isNotNullConstraint = false;
  private Boolean isRely = false;
  /**
   * Unlike the other constraint flags, this one starts true.
   */
  private Boolean isValidated = true;
  
  /**
   * The tripled source char length must stay strictly below this for the fallback VARCHAR2/CHAR
   * check to pass.
   */
  private static final int MAX_VARCHAR2_COLUMN_LENGTH = 32767;
  /**
   * Bytes counted per character when a CHAR-semantics source meets a target without CHAR
   * semantics.
   */
  private static final int CHAR_TO_BYTE_RATIO = 3;
  private static final String CHAR_SEMANTICS = "CHAR";
  private static final String BYTE_SEMANTICS = "BYTE";

  public static final int SOURCE_COLUMN = 1;
  public static final int TARGET_COLUMN = 2;
}
