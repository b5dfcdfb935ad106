package oracle.dbtools.common.util;

import jakarta.xml.bind.DatatypeConverter;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static conversion helpers between strings, numbers, dates, booleans and their Java types; the
 * class cannot be instantiated.
 */
public final class PrimitiveTypes {

	private PrimitiveTypes() {
		// does nothing
	}

	/**
	 * Returns the primitive type for the given string representative of that
	 * primitive type.
	 * 
	 * @param primitiveType may start with java.lang, java.math or java.sql, or be unqualified.
	 * 
	 * @return the primitive type for the given string representative of that
	 *         primitive type.
	 */
	public static Class<?> classOf(String primitiveType) {
		if (primitiveType == null)
			throw new NullPointerException("primitiveType must not be null");

		Class<?> result = null;
		// Only one prefix is stripped, so "java.lang.String" and "String" map alike, while any
		// other package is kept and then rejected below.
		if (primitiveType.startsWith("java.lang."))
			primitiveType = primitiveType.substring("java.lang.".length());
		else if (primitiveType.startsWith("java.math."))
			primitiveType = primitiveType.substring("java.math.".length());
		else if (primitiveType.startsWith("java.sql."))
			primitiveType = primitiveType.substring("java.sql.".length());

		if ("String".equals(primitiveType)) {
			result = String.class;
		} else if ("Integer".equals(primitiveType) || "int".equals(primitiveType)) {
			result = Integer.class;
		} else if ("Long".equals(primitiveType) || "long".equals(primitiveType)) {
			result = Long.class;
		} else if ("Boolean".equals(primitiveType) || "boolean".equals(primitiveType)) {
			result = Boolean.class;
		} else if ("Double".equals(primitiveType) || "double".equals(primitiveType)) {
			result = Double.class;
		} else if ("BigInteger".equals(primitiveType)) {
			result = BigInteger.class;
		} else if ("BigDecimal".equals(primitiveType)) {
			result = BigDecimal.class;
		} else if ("Timestamp".equals(primitiveType)) {
			result = Timestamp.class;
		} else if ("[B".equals(primitiveType) ) {
			result = byte[].class;
		} else {
			throw new IllegalArgumentException(primitiveType + " is not a supported primitive datatype");
		}

		return result;
	}

	/**
	 * Returns true if the {@link CharSequence} has a numeric value.
	 * 
	 * @param candidate the character sequence
	 * @return true if the sequence has a numeric value, false otherwise
	 */
	public static boolean isNumeric(final CharSequence candidate) {
		if (NullOrEmpty.nullOrEmpty(candidate))
			return false;

		// The pattern accepts forms like "-12", "3.", "1.5e10" and "7e"; strings with a leading
		// "+" or a leading "." do not match.
		boolean result = NUMERIC.matcher(candidate).matches();
		if (!result) {
			// also accept the textual forms of infinity and NaN
			String value = candidate.toString();
			// These compare against Double.toString output, so only the exact spellings
			// "Infinity", "-Infinity" and "NaN" pass.
			result = value.equals(POSITIVE_INFINITY) || value.equals(NEGATIVE_INFINITY) || value.equals(NOT_A_NUMBER);
		}

		return result;
	}

	/**
	 * Returns true if the {@link Number} value is zero.
	 * 
	 * @param number a number
	 * @return true if the number is zero, false otherwise
	 * @throws IllegalArgumentException if the number type is not supported
	 */
	public static boolean isZero(Number number) {
		// BigDecimal uses signum so 0.00 counts as zero, where equals would compare scale and say
		// false.
		if (number instanceof BigDecimal)
			return ((BigDecimal) number).signum() == 0;
		if (number instanceof BigInteger)
			return ((BigInteger) number).signum() == 0;
		if (number instanceof Byte)
			return Byte.valueOf((byte) 0).equals(number);
		// Double.equals separates -0.0 from 0.0, so a negative zero double or float is not treated
		// as zero here.
		if (number instanceof Double)
			return Double.valueOf(0d).equals(number);
		if (number instanceof Float)
			return Float.valueOf(0f).equals(number);
		if (number instanceof Integer)
			return Integer.valueOf(0).equals(number);
		if (number instanceof Long)
			return Long.valueOf(0).equals(number);
		if (number instanceof Short)
			return Short.valueOf((short) 0).equals(number);
		// A null or an unlisted Number subtype such as AtomicInteger ends up here.
		throw new IllegalArgumentException(number != null ? number.toString() : null);
	}

	/**
	 * Returns true if the {@link Class} is a numeric primitive type or a
	 * {@link Number} type.
	 * 
	 * @param type the class type
	 * @return true if the type is numeric
	 */
	public static boolean isNumeric(final Class<?> type) {
		return int.class == type || long.class == type || double.class == type || Number.class.isAssignableFrom(type)
				|| short.class == type || double.class == type || byte.class == type || float.class == type;
	}

	/**
	 * Returns true if the {@link Object}s {@link Class} is a wrapper for a
	 * primitive Java type.
	 * 
	 * @param instance the object to check
	 * @return true if the objects {@link Class} is a wrapper for a primitive
	 *         type
	 */
	public static boolean isPrimitive(Object instance) {
		if (instance == null)
			return false;
		Class<?> type = instance.getClass();
		return isPrimitive(type);
	}

	/**
	 * Returns true if the {@link Class} is a wrapper for a primitive Java type.
	 * 
	 * @param type the class type
	 * @return true if the type is a wrapper for a primitive type
	 */
	public static boolean isPrimitive(final Class<?> type) {
		return PRIMITIVE_TYPES.contains(type);
	}

	public static String string(Boolean value) {
		return value == null ? null : (value ? "true" : "false");
	}

	public static String string(byte[] value) {
		return value == null ? null : DatatypeConverter.printHexBinary(value);
	}

	public static String string(Object value) {
		return value == null
				? null
				: value instanceof Boolean
						? string((Boolean) value)
						: value instanceof byte[]
								? string((byte[]) value)
								: value.toString();
	}

	public static <T> T valueOf(final CharSequence value, Class<T> clazz) {
		return valueOf(value, clazz, false);
	}

	/**
	 * @param value the character sequence value
	 * @param clazz the type to which the value is to convert
	 * @param truncateOnOverflow if overflow occurs either throw an
	 *        {@link IllegalArgumentException} or attempt to return the "nearest" 
	 *        type such as {@link Integer#MAX_VALUE} or {@link Long#MAX_VALUE}
	 * @return the value for the given type
	 * @throws IllegalArgumentException if the value could not be converted to
	 *         the given type
	 */
	public static <T> T valueOf(final CharSequence value, Class<T> clazz, boolean truncateOnOverflow) {
		// A null value may only convert to a reference type; for int, long and similar types it
		// throws before any conversion.
		literalValueMustNotBeNull(value, clazz);
		Object object = null;
		if (value != null) {
			// If the value already is an instance of the target type, it is returned unchanged
			// without parsing.
			if (isAssignable(value, clazz)) {
				object = value;
			} else {
				String data = value.toString();
				if (String.class == clazz) {
					object = value;
				} else if (isNumeric(clazz)) {
					object = valueOfNumber(data, clazz, truncateOnOverflow);
				} else if (Boolean.class == clazz || boolean.class == clazz) {
					object = valueOfBoolean(data);
				} else if (Timestamp.class == clazz) {
					object = Timestamps.toTimestamp(data);
				} else if (Reader.class == clazz) {
					object = new StringReader(data);
				} else if (byte[].class == clazz) {
					object = valueOfByteArray(data);
				} else
					throw new IllegalArgumentException(clazz + " is not a supported primitive datatype");
			}
		}
		// A non-null input that produced no result, because no branch matched, becomes an
		// IllegalArgumentException here.
		return cast(value, object, clazz);
	}

	private static <T> Object valueOfNumber(String data, Class<T> clazz, boolean truncateOnOverflow) {
		Object object = null;
		// Double is parsed directly and skips the BigDecimal path, so "NaN" and "Infinity" are
		// accepted only for double targets.
		if (Double.class == clazz || double.class == clazz) {
			object = Double.valueOf(data);
		} else {
			try {
				BigDecimal n = null;
				try {
					n = new BigDecimal(data);
				} catch (IllegalArgumentException bde) {
					// For integral targets "true" and "false" in any case become 1 and 0, so
					// "TRUE" converts to the int 1.
					if ("true".equalsIgnoreCase(data))
						n = new BigDecimal(1);
					else if ("false".equalsIgnoreCase(data))
						n = new BigDecimal(0);
					else 
						throw bde;
				}
				if (BigDecimal.class == clazz) {
					object = n;
				} else if (BigInteger.class == clazz) {
					// A fractional value such as "1.5" throws ArithmeticException here, which is
					// rethrown as IllegalArgumentException.
					object = n.toBigIntegerExact();
				} else if (Integer.class == clazz || int.class == clazz) {
					// Truncation only clamps above the maximum; a value below Integer.MIN_VALUE
					// still throws. "3000000000" with truncation gives 2147483647.
					object = truncateOnOverflow && n.compareTo(new BigDecimal(Integer.MAX_VALUE)) == 1
							? Integer.MAX_VALUE
							: n.intValueExact();
				} else if (Long.class == clazz || long.class == clazz) {
					object = truncateOnOverflow && n.compareTo(new BigDecimal(Long.MAX_VALUE)) == 1
							? Long.MAX_VALUE
							: n.longValueExact();
				}
			} catch (ArithmeticException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return object;
	}

	/**
	 * @param number a {@link Number} value
	 * @param clazz the type to which the value is to convert
	 * @return the value for the given type
	 * @throws IllegalArgumentException if the value could not be converted to
	 *         the given type
	 */
	public static <T> T valueOf(final Number number, Class<T> clazz) {
		literalValueMustNotBeNull(number, clazz);
		Object object = null;
		if (number != null) {
			if (isAssignable(number, clazz)) {
				object = number;
			} else {
				try {
					if (BigDecimal.class == clazz) {
						object = toBigDecimal(number);
					} else if (BigInteger.class == clazz) {
						object = toBigInteger(number);
					} else if (String.class == clazz || CharSequence.class == clazz) {
						object = number.toString();
					} else if (Boolean.class == clazz || boolean.class == clazz) {
						// Any non-zero number becomes true; the Number types isZero accepts are
						// the only ones allowed.
						object = !isZero(number);
					} else if (number instanceof BigDecimal) {
						object = valueOfBigDecimal((BigDecimal) number, clazz);
					} else if (number instanceof BigInteger) {
						object = valueOfBigInteger((BigInteger) number, clazz);
					} else {
						object = valueOfNumber(number, clazz);
					}
				} catch (ArithmeticException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		return cast(number, object, clazz);
	}

	/**
	 * These plain narrowing calls wrap silently, so 300 converted to Byte gives 44 with no range
	 * check.
	 */
	private static <T> Object valueOfNumber(Number number, Class<T> clazz) {
		Object object = null;
		if (Double.class == clazz || double.class == clazz) {
			object = number.doubleValue();
		} else if (Float.class == clazz || float.class == clazz) {
			object = number.floatValue();
		} else if (Integer.class == clazz || int.class == clazz) {
			object = number.intValue();
		} else if (Long.class == clazz || long.class == clazz) {
			object = number.longValue();
		} else if (Short.class == clazz || short.class == clazz) {
			object = number.shortValue();
		} else if (Byte.class == clazz || byte.class == clazz) {
			object = number.byteValue();
		}
		return object;
	}

	/**
	 * The exact variants throw ArithmeticException on a fraction or on overflow, and the caller
	 * turns that into IllegalArgumentException.
	 */
	private static <T> Object valueOfBigDecimal(BigDecimal number, Class<T> clazz) {
		Object object = null;
		if (Double.class == clazz || double.class == clazz) {
			object = number.doubleValue();
		} else if (Float.class == clazz || float.class == clazz) {
			object = number.floatValue();
		} else if (Integer.class == clazz || int.class == clazz) {
			object = number.intValueExact();
		} else if (Long.class == clazz || long.class == clazz) {
			object = number.longValueExact();
		} else if (Short.class == clazz || short.class == clazz) {
			object = number.shortValueExact();
		} else if (Byte.class == clazz || byte.class == clazz) {
			object = number.byteValueExact();
		}
		return object;
	}

	private static <T> Object valueOfBigInteger(BigInteger number, Class<T> clazz) {
		Object object = null;
		if (Double.class == clazz || double.class == clazz) {
			object = number.doubleValue();
		} else if (Float.class == clazz || float.class == clazz) {
			object = number.floatValue();
		} else if (Integer.class == clazz || int.class == clazz) {
			// BigInteger.intValue keeps only the low bits, so the range is checked first to stop
			// silent wrap-around.
			rangeCheck(number, MIN_INT, MAX_INT);
			object = number.intValue();
		} else if (Long.class == clazz || long.class == clazz) {
			rangeCheck(number, MIN_LONG, MAX_LONG);
			object = number.longValue();
		} else if (Short.class == clazz || short.class == clazz) {
			rangeCheck(number, MIN_SHORT, MAX_SHORT);
			object = number.shortValue();
		} else if (Byte.class == clazz || byte.class == clazz) {
			rangeCheck(number, MIN_BYTE, MAX_BYTE);
			object = number.byteValue();
		}
		return object;
	}

	private static void rangeCheck(BigInteger number, BigInteger min, BigInteger max) {
		if (number.compareTo(max) > 0 || number.compareTo(min) < 0)
			throw new IllegalArgumentException("Value falls outside range for type");
	}

	/**
	 * @param object the object value to be converted
	 * @param clazz the class representative of the primitive type (for which
	 *        all wrapper class literals are)
	 * @return the value for the given type
	 * @throws IllegalArgumentException if the value could not be converted to
	 *         the given type
	 */
	public static <T> T valueOf(final Object object, Class<T> clazz) {
		literalValueMustNotBeNull(object, clazz);
		Object value = null;
		if (object != null) {
			if (isAssignable(object, clazz)) {
				value = object;
			} else if (object instanceof CharSequence) {
				// Strings go through the CharSequence overload, which defaults to no truncation on
				// overflow.
				value = valueOf(object.toString(), clazz);
			} else if (object instanceof Number) {
				value = valueOf((Number) object, clazz);
			} else if (object instanceof Date) {
				value = valueOf((Date) object, clazz);
			} else if (object instanceof Boolean) {
				value = valueOf((Boolean) object, clazz);
			} else {
				throw new IllegalArgumentException(clazz + " is not a supported primitive datatype");
			}
		}
		return cast(object, value, clazz);
	}

	public static <T> T valueOf(final Date date, Class<T> clazz) {
		literalValueMustNotBeNull(date, clazz);
		Object object = null;
		if (date != null) {
			if (isAssignable(date, clazz)) {
				object = date;
			} else {
				if (Long.class == clazz || long.class == clazz) {
					object = date.getTime();
				} else if (String.class == clazz || CharSequence.class == clazz) {
					// A Timestamp keeps its own formatting path, which may carry nanoseconds; any
					// other Date is formatted from its milliseconds.
					object = date instanceof Timestamp ? Timestamps.toString((Timestamp) date) : Timestamps.toString(date.getTime());
				}
			}
		}
		return cast(date, object, clazz);
	}

	public static <T> T valueOf(final Boolean bool, Class<T> clazz) {
		literalValueMustNotBeNull(bool, clazz);
		Object object = null;
		if (bool != null) {
			boolean b = bool.booleanValue();
			if (Boolean.class == clazz || boolean.class == clazz) {
				object = bool;
			} else if (String.class == clazz || CharSequence.class == clazz) {
				object = Boolean.toString(b);
			} else if (Integer.class == clazz || int.class == clazz) {
				object = b ? 1 : 0;
			} else if (Number.class.isAssignableFrom(clazz)) {
				// Other numeric targets convert from the Integer 1 or 0, so true becomes, for
				// example, 1L or BigDecimal 1.
				object = valueOf(Integer.valueOf(b ? 1 : 0), clazz);
			} else
				throw new IllegalArgumentException(clazz + " is not a supported primitive datatype");
		}
		return cast(bool, object, clazz);
	}

	@SuppressWarnings("unchecked")
	private static <T> T cast(Object value, Object object, Class<T> clazz) {
		// A null input gives a null result; a lost conversion of a non-null input is reported
		// instead of being returned as null.
		if (value != null && object == null)
			throw new IllegalArgumentException("Cannot convert from: " + value.getClass() + " to: " + clazz);
		return (T) object;
	}

	private static <T> boolean isAssignable(Object value, Class<T> clazz) {
		return value != null && clazz.isAssignableFrom(value.getClass());
	}

	private static void literalValueMustNotBeNull(Object value, Class<?> clazz) {
		if (value == null && LITERAL_TYPES.contains(clazz))
			throw new IllegalArgumentException("Cannot cast a null value to: " + clazz);
	}

	/**
	 * char.class is listed even though none of the converters produce char, so a null value also
	 * cannot target it.
	 */
	private static final List<Class<?>> LITERAL_TYPES = Arrays.asList(
			long.class,
			double.class,
			boolean.class,
			int.class,
			byte.class,
			short.class,
			float.class,
			char.class);

	private static final BigInteger MAX_LONG = BigInteger.valueOf(Long.MAX_VALUE);

	private static final BigInteger MIN_LONG = BigInteger.valueOf(Long.MIN_VALUE);

	private static final BigInteger MAX_INT = BigInteger.valueOf(Integer.MAX_VALUE);

	private static final BigInteger MIN_INT = BigInteger.valueOf(Integer.MIN_VALUE);

	private static final BigInteger MAX_SHORT = BigInteger.valueOf(Short.MAX_VALUE);

	private static final BigInteger MIN_SHORT = BigInteger.valueOf(Short.MIN_VALUE);

	private static final BigInteger MAX_BYTE = BigInteger.valueOf(Byte.MAX_VALUE);

	private static final BigInteger MIN_BYTE = BigInteger.valueOf(Byte.MIN_VALUE);
	
	private static final String NEGATIVE_INFINITY = Double.toString(Double.NEGATIVE_INFINITY);

	private static final String NOT_A_NUMBER = Double.toString(Double.NaN);

	private static final Pattern NUMERIC = Pattern.compile("^-?[0-9]+(\\.?[0-9]*)?([e|E]?[-|+]?[0-9]*)?$");

	private static final String POSITIVE_INFINITY = Double.toString(Double.POSITIVE_INFINITY);

	/**
	 * Only these wrapper types count as primitive; Short, Byte, Float and byte[] are left out.
	 */
	private static final List<Class<?>> PRIMITIVE_TYPES = Arrays.asList(
			String.class,
			Long.class,
			Integer.class,
			Boolean.class,
			Double.class,
			Timestamp.class,
			BigDecimal.class,
			BigInteger.class,
			Character.class);

	/**
	 * Converts a {@link Number} to a {@link BigDecimal}. Integral values are
	 * converted exactly via their long value, other values via their double
	 * value.
	 * 
	 * @param n the number to convert
	 * @return a {@link BigDecimal}
	 */
	private static Object toBigDecimal(Number n) {
		Object value;
		if (n instanceof BigInteger) {
			value = new BigDecimal((BigInteger) n);
		} else if (n instanceof BigDecimal) {
			value = n;
		} else {
			// Integral boxed types become exact BigDecimals; Float and Double go through
			// BigDecimal.valueOf, which uses the decimal string of the double, so 0.1 stays 0.1.
			BigDecimal maybeLong = representableAsLong(n);
			double asDouble = n.doubleValue();
			if (maybeLong == null) {
				value = BigDecimal.valueOf(asDouble);
			} else {
				value = maybeLong;
			}
		}
		return value;
	}

	/**
	 * Returns the BigDecimal, or null, if the specified {@code n} is not
	 * integer-like.
	 */
	private static BigDecimal representableAsLong(Number n) {
		if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) {
			return BigDecimal.valueOf(n.longValue());
		}
		return null;
	}

	/**
	 * Converts a {@link Number} to a {@link BigInteger}. If the @{code number}
	 * is a {@link BigDecimal} then the value is converted using
	 * {@link BigDecimal#toBigIntegerExact()} that throw an
	 * {@link ArithmeticException} if there is a loss of precision. Otherwise
	 * the value is converted using {@link BigInteger#valueOf(long)}.
	 * 
	 * @param number the number to convert
	 * @return a {@link BigInteger}
	 */
	private static Object toBigInteger(Number number) {
		Object result = null;
		if (number instanceof BigDecimal) {
			result = ((BigDecimal) number).toBigIntegerExact();
		} else {
			// A non-BigDecimal value goes through longValue, so a Double like 2.9 becomes 2
			// without an error.
			result = BigInteger.valueOf(number.longValue());
		}
		return result;
	}

	private static Boolean valueOfBoolean(String data) {
		// Accepted true words ignore case; any other text is true only if it parses as a non-zero
		// decimal, and everything else is false.
		boolean value = "true".equalsIgnoreCase(data) ||  "yes".equalsIgnoreCase(data) ||  "y".equalsIgnoreCase(data)  ||  "t".equalsIgnoreCase(data);
		if (!value) {
			try {
				BigDecimal n = new BigDecimal(data);
				value = n.signum() != 0;
			} catch(Exception e) {
				// value remains false
			}
		}
		return value;
	}
	
	private static byte[] valueOfByteArray(String data) {
		String text = data;
		// An optional 0x or 0X prefix is removed; the rest has to be an even-length hex string for
		// parseHexBinary.
		if (text.startsWith("0x") || text.startsWith("0X")) {
			text = text.substring(2);
		}
		return DatatypeConverter.parseHexBinary(text);	
	}

}
