package oracle.dbtools.syntax.utils.jdbc;

import java.sql.SQLType;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ServiceLoader;

public interface DataType {
  
   public static enum Category {
      NUMBER,
      TEXT,
      TEMPORAL,
      BINARY,
      COMPLEX,
      INTERVAL,
      RESULT_SET;
   }
   
   /**
    * Attempts to locate a datatype constant by the given name, consulting the
    * Oracle, ANSI and any service-loaded providers in turn.
    * 
    * @param dataTypeName the name of the datatype.
    * @return a matching datatype or a {@link UserDefinedDataType} if no provider matches the name.
    */
   public static DataType of(String dataTypeName) {

      // The first non-null match wins, so Oracle names take precedence over ANSI names, and both
      // over service-loaded ones.
      final List<Provider> providers = new ArrayList<>();

      providers.add(new OracleDataType.Provider());
      providers.add(new AnsiDataType.Provider());

      // Additional providers may be registered through the ServiceLoader
      for (Provider provider : ServiceLoader.load(Provider.class)) {
         providers.add(provider);
      }
      
      for (Provider provider : providers) {
         DataType match = provider.of(dataTypeName);
         if (match != null)
            return match;
      }

      // Never returns null. Unknown names become a UserDefinedDataType.
      return new UserDefinedDataType(dataTypeName);

   }

   /**
    * @return the category of the datatype. 
    */
   Category category();
   
   /**
    * @return the underlying SQL Type.
    */
   SQLType sqlType();
   
   interface Provider {
     
      @SuppressWarnings("unchecked")
      public static <E extends Enum<E> & DataType> E of(Class<E> enumType, String name)  {
         
         // Locale.ROOT keeps upper-casing independent of the default locale, e.g. "i" stays "I"
         // under Turkish. Apart from case, names must match exactly, with no trimming.
         final String normalized = name.toUpperCase(Locale.ROOT);
         
         E[] constants = enumType.getEnumConstants();
         for (E value: constants) {
            if (normalized.equals(value.name())) {
               return value;
            }
         }
         return null;
      }

      /**
       * @param name the name of the datatype that must match the internal datatype name.
       * @return a matching instance or null if no instance matches 
       */
      DataType of(String name);
   }
}
