/*
 * Lists Oracle datatype names, each paired with a category and the Oracle JDBC driver's type, and
 * its nested provider maps a name to one of these constants. The lookup goes through
 * DataType.Provider.of, which upper-cases the name in the root locale and compares it with the
 * constant names, so the constant names are the accepted spellings and an unmatched name yields
 * null. Unlike the ANSI provider, spaces are not replaced, so "LONG RAW" matches nothing here.
 */
package oracle.dbtools.syntax.utils.jdbc;

import java.sql.SQLType;

import oracle.jdbc.OracleType;

/**
 * Oracle datatypes.
 */
public enum OracleDataType implements DataType {

   CHAR(DataType.Category.TEXT, OracleType.CHAR),
   NCHAR(DataType.Category.TEXT, OracleType.NCHAR),
   NVARCHAR2(DataType.Category.TEXT, OracleType.NVARCHAR),
   DATE(DataType.Category.TEMPORAL, OracleType.DATE),
   VARCHAR2(DataType.Category.TEXT, OracleType.VARCHAR2),
   NUMBER(DataType.Category.NUMBER, OracleType.NUMBER),
   FLOAT(DataType.Category.NUMBER, OracleType.FLOAT),
   LONG(DataType.Category.TEXT, OracleType.LONG),
   /**
    * Both binary floating types are filed under COMPLEX, so code that selects Category.NUMBER does
    * not pick them up.
    */
   BINARY_FLOAT(DataType.Category.COMPLEX, OracleType.BINARY_FLOAT),
   BINARY_DOUBLE(DataType.Category.COMPLEX, OracleType.BINARY_DOUBLE),
   TIMESTAMP(DataType.Category.TEMPORAL, OracleType.TIMESTAMP),
   TIMESTAMP_WITH_TIME_ZONE(DataType.Category.TEMPORAL, OracleType.TIMESTAMP_WITH_TIME_ZONE),
   TIMESTAMP_WITH_LOCAL_TIME_ZONE(DataType.Category.TEMPORAL, OracleType.TIMESTAMP_WITH_LOCAL_TIME_ZONE),
   INTERVAL_YEAR_TO_MONTH(DataType.Category.INTERVAL, OracleType.INTERVAL_YEAR_TO_MONTH),
   /**
    * INTERVALYM and INTERVALDS share the driver type of their long forms, but they are separate
    * constants, so comparing an alias with its long form by equality gives false.
    */
   INTERVALYM(DataType.Category.INTERVAL, OracleType.INTERVAL_YEAR_TO_MONTH),
   INTERVAL_DAY_TO_SECOND(DataType.Category.INTERVAL, OracleType.INTERVAL_DAY_TO_SECOND),
   INTERVALDS(DataType.Category.INTERVAL, OracleType.INTERVAL_DAY_TO_SECOND),
   RAW(DataType.Category.BINARY, OracleType.RAW), 
   REFCURSOR(DataType.Category.RESULT_SET, OracleType.REF_CURSOR),
   LONG_RAW(DataType.Category.BINARY, OracleType.LONG_RAW), 
   ROWID(DataType.Category.TEXT, OracleType.ROWID),
   UROWID(DataType.Category.TEXT, OracleType.UROWID),

   // LOBs
   CLOB(DataType.Category.TEXT, OracleType.CLOB),
   NCLOB(DataType.Category.TEXT, OracleType.NCLOB),
   BLOB(DataType.Category.BINARY, OracleType.BLOB),
   BFILE(DataType.Category.BINARY, OracleType.BFILE),
   
   // Json and XMLTYPE
   JSON(DataType.Category.COMPLEX, OracleType.JSON),
   XML(DataType.Category.COMPLEX, OracleType.XMLTYPE),
   
   // Vector types
   VECTOR(DataType.Category.TEXT, OracleType.VECTOR),
   /**
    * The typed vector variants share the category of VECTOR and differ only in their driver type.
    */
   VECTOR_INT8(DataType.Category.TEXT, OracleType.VECTOR_INT8),
   VECTOR_FLOAT32(DataType.Category.TEXT, OracleType.VECTOR_FLOAT32),
   VECTOR_FLOAT64(DataType.Category.TEXT, OracleType.VECTOR_FLOAT64);

   private final Category category;

   private final SQLType sqlType;

   private OracleDataType(Category category, SQLType sqlType) {
      this.category = category;
      this.sqlType = sqlType;
   }

   @Override
   public Category category() {
      return category;
   }

   @Override
   public SQLType sqlType() {
      return sqlType;
   }
   
   public static class Provider implements DataType.Provider  {

      @Override
      public DataType of(String name) {
         
         // The schema-qualified XMLTYPE name maps to XML
         if (name.equalsIgnoreCase("SYS.XMLTYPE")) {            
            return OracleDataType.XML;
         }
         // The name is passed unchanged; for example "varchar2" resolves to VARCHAR2, while a bare
         // "xmltype" resolves to nothing, because only the qualified form above maps to XML.
         return DataType.Provider.of(OracleDataType.class,name);
      }

   }
}
