/*
 * Represents a datatype by its name alone. It always reports the COMPLEX category and JDBC STRUCT,
 * and toString gives the name back unchanged.
 */
package oracle.dbtools.syntax.utils.jdbc;

import java.sql.JDBCType;
import java.sql.SQLType;

/**
 * A datatype that no provider knows, such as a user defined object type, known only by its name.
 */
public final class UserDefinedDataType implements DataType {

   private final String name;

   public UserDefinedDataType(String name) {
      this.name = name;
   }

   @Override
   public Category category() {
      return Category.COMPLEX;
   }

   @Override
   public SQLType sqlType() {
      return JDBCType.STRUCT;
   }

   @Override
   public String toString() {
      return name;
   }
}
