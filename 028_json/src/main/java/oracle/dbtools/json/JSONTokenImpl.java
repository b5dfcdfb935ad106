/*
 * Represents one JSON token as a type with an optional value. Tokens that carry no data are shared
 * constants, while names, strings and numbers get a new instance for each call. A token equals any
 * JSONToken with the same type and value, so tokens from other implementations can be matched
 * against these.
 */
package oracle.dbtools.json;

import java.math.BigDecimal;
import java.util.Objects;

import oracle.dbtools.plugin.api.json.JSONToken;

/**
 * A JSON token: a bracket, a property name, or a scalar value. Property names and strings carry
 * their text, numbers a {@link Number}, booleans a {@link Boolean}; the others carry no value.
 */
public final class JSONTokenImpl implements JSONToken {
	/**
	 * These tokens carry no varying data, so one shared instance of each serves every caller.
	 */
	private static final JSONTokenImpl START_OBJECT = new JSONTokenImpl(Type.START_OBJECT, null);
	private static final JSONTokenImpl END_OBJECT = new JSONTokenImpl(Type.END_OBJECT, null);
	private static final JSONTokenImpl START_ARRAY = new JSONTokenImpl(Type.START_ARRAY, null);
	private static final JSONTokenImpl END_ARRAY = new JSONTokenImpl(Type.END_ARRAY, null);
	private static final JSONTokenImpl TRUE = new JSONTokenImpl(Type.BOOLEAN_VALUE, Boolean.TRUE);
	private static final JSONTokenImpl FALSE = new JSONTokenImpl(Type.BOOLEAN_VALUE, Boolean.FALSE);
	private static final JSONTokenImpl NULL = new JSONTokenImpl(Type.NULL_VALUE, null);

	private final Type type;
	private final Object value;

	private JSONTokenImpl(Type type, Object value) {
		this.type = type;
		this.value = value;
	}

	public static JSONToken startObject() {
		return START_OBJECT;
	}

	public static JSONToken endObject() {
		return END_OBJECT;
	}

	public static JSONToken startArray() {
		return START_ARRAY;
	}

	public static JSONToken endArray() {
		return END_ARRAY;
	}

	public static JSONToken propertyName(CharSequence name) {
		// The name is turned into a String so the token holds no mutable CharSequence.
		return new JSONTokenImpl(Type.PROPERTY_NAME, name.toString());
	}

	public static JSONToken stringValue(CharSequence text) {
		return new JSONTokenImpl(Type.STRING_VALUE, text.toString());
	}

	public static JSONToken numericValue(Number number) {
		// A null number is refused with a NullPointerException, so a numeric token always has a
		// value.
		return new JSONTokenImpl(Type.NUMERIC_VALUE, Objects.requireNonNull(number));
	}

	public static JSONToken numericValue(double number) {
		// BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 and does not become
		// its long binary expansion; NaN and the infinities throw NumberFormatException.
		return numericValue(BigDecimal.valueOf(number));
	}

	public static JSONToken numericValue(float number) {
		// Float.toString gives the shortest text for the float, so 0.1f becomes 0.1 rather than
		// the 0.100000001490116... that widening to double would give.
		return numericValue(new BigDecimal(Float.toString(number)));
	}

	public static JSONToken trueValue() {
		return TRUE;
	}

	public static JSONToken falseValue() {
		return FALSE;
	}

	public static JSONToken nullValue() {
		return NULL;
	}

	@Override
	public Type type() {
		return type;
	}

	@Override
	public Object value() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof JSONToken)) {
			return false;
		}
		JSONToken other = (JSONToken) obj;
		// Because the values are compared with equals, a property name and a string of the same
		// text differ, and the BigDecimal values 1.0 and 1.00 differ since BigDecimal equality
		// includes the scale.
		return type == other.type() && Objects.equals(value, other.value());
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, value);
	}

	@Override
	public String toString() {
		// A token without a value prints as its type alone, for example START_OBJECT, while a
		// string prints as STRING_VALUE(abc).
		return value == null ? type.toString() : type + "(" + value + ")";
	}
}
