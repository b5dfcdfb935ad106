/*
 * Lists ANSI SQL datatype names, each tied to a category and a JDBC type; the nested provider
 * turns a name written with spaces into one of these constants. Several constants are synonyms
 * sharing one JDBC type, such as INTEGER and INT, but they stay distinct constants.
 */
package oracle.dbtools.syntax.utils.jdbc;

import java.sql.JDBCType;
import java.sql.SQLType;

public enum AnsiDataType implements DataType {

   BINARY_LARGE_OBJECT(Category.BINARY, JDBCType.BLOB),
   CHARACTER(Category.TEXT, JDBCType.CHAR),
   CHARACTER_LARGE_OBJECT(Category.TEXT, JDBCType.CLOB),
   CHARACTER_VARYING(Category.TEXT, JDBCType.VARCHAR),
   NATIONAL_CHARACTER(Category.TEXT, JDBCType.NCHAR),
   NATIONAL_CHAR(Category.TEXT, JDBCType.NCHAR),
   NATIONAL_CHARACTER_VARYING(Category.TEXT, JDBCType.NVARCHAR),
   NATIONAL_CHAR_VARYING(Category.TEXT, JDBCType.NVARCHAR),
   NCHAR_VARYING(Category.TEXT, JDBCType.NVARCHAR),
   NUMERIC(Category.NUMBER, JDBCType.NUMERIC),
   DECIMAL(Category.NUMBER, JDBCType.DECIMAL),
   INTEGER(Category.NUMBER, JDBCType.INTEGER),
   INT(Category.NUMBER, JDBCType.INTEGER),
   BIGINT(Category.NUMBER, JDBCType.BIGINT),
   SMALLINT(Category.NUMBER, JDBCType.SMALLINT),
   DOUBLE_PRECISION(Category.NUMBER, JDBCType.DOUBLE),
   REAL(Category.NUMBER, JDBCType.REAL);

   private final Category category;

   private final SQLType sqlType;

   private AnsiDataType(Category category, SQLType sqlType) {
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
   
   public static class Provider implements DataType.Provider {

      @Override
      public DataType of(final String name) {
         // Only single spaces are replaced: "character varying" becomes "character_varying", which
         // the shared lookup upper-cases to CHARACTER_VARYING; a doubled space or a tab matches
         // nothing and yields null.
         final String noSpaces = name.replace(' ', '_');
         return DataType.Provider.of(AnsiDataType.class, noSpaces);
      }
   }
}
