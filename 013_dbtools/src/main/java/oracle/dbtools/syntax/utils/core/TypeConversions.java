package oracle.dbtools.syntax.utils.core;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Convenience methods for converting between various datatypes.
 */
public class TypeConversions {

   /**
    * Maps each primitive class to its wrapper. Any other type misses the lookup, which is why
    * boxed() hands it back unchanged.
    */
   private static final Map<Type, Type> BOXED_TYPES = OrderedCollections.<Type, Type>mapOf(
         long.class, Long.class,
         double.class, Double.class,
         boolean.class, Boolean.class,
         int.class, Integer.class,
         byte.class, Byte.class,
         short.class, Short.class,
         float.class, Float.class,
         char.class, Character.class);
   
   /**
    * Singleton instance.
    */
   private static final TypeConversions INSTANCE = new TypeConversions();
   
   /**
    * Primitive targets that cannot hold null. valueOf rejects a null literal for these before it
    * tries any conversion.
    */
   private static final List<Class<?>> LITERAL_TYPES = Arrays.asList(
         long.class, double.class, boolean.class,
         int.class, byte.class, short.class, float.class, char.class);
   
   private TypeConversions() { }
   
   public static TypeConversions instance() {
      return INSTANCE;
   }
    
   /**
    * Converts a primitive type into the boxed representation.
    * Any other type is returned as-is.
    */
   public Type boxed(Type type) {
      return BOXED_TYPES.getOrDefault(type, type);
   }
   
   /**
    * Converts a primitive type into the boxed representation.
    * Any other type is returned as-is.
    */
   public Class<?> boxed(Class<?> type) {
      // Every value in the map is a Class, so the cast below cannot fail.
      final Type match = BOXED_TYPES.get(type);
      if (match == null)
         return type;
      return (Class<?>) match;
   }
   
   @SuppressWarnings("unchecked")
   private <T> T cast(Object data, Object value, Class<T> primitiveType) {
      // A null result is allowed only for null input. Non-null input that produced null means no
      // conversion was applied.
      if (data != null && value == null) {
         throw new IllegalArgumentException("Cannot convert from: " + data.getClass() + " to: " + primitiveType);
      }     
      return (T) value;
   }
   
   private <T> boolean isAssignable(Object data, Class<T> primitiveType) {
      return data != null && primitiveType.isAssignableFrom(data.getClass());
   }
   
   private <T> boolean isEnum(Class<T> primitiveType) {
      return Enum.class.isAssignableFrom(primitiveType);
   }
   
   /**
    * Returns true if the type is one that can be directly used in arithmetic operations.
    * Complex types like dates do not return true, but BigDecimals does.
    * 
    * @param type the target java type
    * @return true if the datatype supports with regular arithmetic
    */
   private boolean isNumeric(Class<?> type) {
      
      // Number covers the wrappers as well as BigDecimal and BigInteger. char and boolean do not
      // count as numeric.
      return   (int.class == type) 
            || (long.class == type)
            || (double.class == type)
            || Number.class.isAssignableFrom(type)
            || (short.class == type)
            || (byte.class == type)
            || (float.class == type);
   }
   
   private void literalValueMustNotBeNull(Object data, Class<?> primitiveType) {
      if (data == null && LITERAL_TYPES.contains(primitiveType)) {
         throw new IllegalArgumentException(
               "Cannot cast a null value to: " + primitiveType);
      }
   }
   
   /**
    * Only Class types are accepted. Any other Type is rejected, with its type name as the message.
    */
   public Object valueOf(CharSequence text, Type type) {
      if (type instanceof Class<?> primitiveType) {
         return valueOf(text, primitiveType);
      }
      throw new IllegalArgumentException(type.getTypeName()); 
   }
   
   /**
    * Convert a string literal to a java type.
    * 
    * A null literal value will result in a null object only
    * when the primitive type is boxed ie: if the primitive type is
    * boolean then an IllegalArgumentException will be thrown instead.  
    * 
    * @param <T> the primitive type
    * @param text the literal that will be converted
    * @param primitiveType the target java type
    * @return the converted value, or null if the text is null.
    */
   @SuppressWarnings({"unchecked", "rawtypes"})
   public <T> T valueOf(CharSequence text, Class<T> primitiveType) {
      
      literalValueMustNotBeNull(text, primitiveType);

      Object value = null;      
      if (text != null) {
         // A target such as CharSequence or Object receives the text instance itself.
         if (isAssignable(text, primitiveType)) {
            value = text;
         } else { 
            final String data = text.toString();
            if (String.class == primitiveType) {
               value = data;
            } else if (isNumeric(primitiveType)) {
               // Literals never truncate, so "3000000000" for int raises an
               // IllegalArgumentException.
               value = valueOfNumber(data, primitiveType, false);
            } else if (isEnum(primitiveType)) {
               // The text goes through Text.upperCase first. Enum.valueOf throws
               // IllegalArgumentException when no constant matches.
               value = valueOfEnum(data, (Class) primitiveType);
            } else {
               throw new IllegalArgumentException(primitiveType + " is not a supported primitive datatype");
            }
         }
      }
      return cast(text, value, primitiveType);   
   }
   
   @SuppressWarnings("unchecked")
   public <T> T valueOf(BigDecimal number, Type type, boolean truncateOnOverflow ) {
      if (type instanceof Class<?> primitiveType) {
        return (T) valueOf(number, primitiveType, truncateOnOverflow);
      }
      throw new IllegalArgumentException(type.getTypeName()); 
   }

   public boolean isNumeric(Type type) {
      if (type instanceof Class<?> primitiveType) {
        return isNumeric(primitiveType);
      }
      return false; 
   }
   
   /**
    * Convert a BigDecimal to a java type.
    * 
    * If the conversion cannot be achieved, an {@link ArithmeticException}
    * or an {@link IllegalArgumentException} is thrown.
    * 
    * @param number the number that will be converted to a java type
    * @param primitiveType the target java type
    * @param truncateOnOverflow if true then overflowing numbers will be truncated to the maximum integral.
    * @return the converted number 
    */
   @SuppressWarnings("unchecked")
   public <T> T valueOf(BigDecimal number, Class<T> primitiveType, boolean truncateOnOverflow) {
      
      Object value = number;
      if (BigDecimal.class == primitiveType) {
         value = number;
      } else if (BigInteger.class == primitiveType) {
         // Throws ArithmeticException when there is a fractional part, e.g. 1.5.
         value = number.toBigIntegerExact();
      } else if (Integer.class == primitiveType || int.class == primitiveType) {
         // When truncating, only values above MAX_VALUE are clamped, so 3000000000 becomes
         // 2147483647. Otherwise intValueExact throws ArithmeticException for fractions or
         // out-of-range values.
         value = truncateOnOverflow && (number.compareTo(new BigDecimal(Integer.MAX_VALUE)) == 1)
               ? Integer.MAX_VALUE
               : number.intValueExact();
      } else if (Long.class == primitiveType || long.class == primitiveType) {
         value = truncateOnOverflow && (number.compareTo(new BigDecimal(Long.MAX_VALUE)) == 1)
               ? Long.MAX_VALUE
               : number.longValueExact();
      } else if (Double.class == primitiveType || double.class == primitiveType) {
         // Never throws. Magnitudes beyond the double range become infinity, and precision may be
         // lost.
         value = number.doubleValue();
      } else if (Float.class == primitiveType || float.class == primitiveType) {
         value = number.floatValue();
      } else {
         // Any target not listed above is rejected here, including short and byte.
         throw new IllegalArgumentException(primitiveType.getName());
      }
      
      return (T) value;
   }
   
   @SuppressWarnings("unchecked")
   private <E extends Enum<E>> E valueOfEnum(String data, Class<E> enumType) {
      return Enum.valueOf(enumType, Text.upperCase(data));
   }
   
   @SuppressWarnings("unchecked")
   private <T> T valueOfNumber(String data, Class<T> primitiveType, boolean truncateOnOverflow) {

      Object value = null;
      if (Double.class == primitiveType || double.class == primitiveType) {
         // Doubles are parsed directly, so forms that BigDecimal rejects, such as "NaN" and
         // "Infinity", are accepted.
         value = Double.valueOf(data);
      } else {
         try {
            final BigDecimal number = new BigDecimal(data);
            value = valueOf(number, primitiveType, truncateOnOverflow);
         } catch (ArithmeticException e) {
            throw new IllegalArgumentException(e);
         }
      }
      return (T) value;     
   }
 
}
