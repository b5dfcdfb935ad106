/*
 * Maps Java classes to primitive kinds and their boxed classes; REFERENCE stands for every
 * non-primitive type and uses Object.class for both.
 */
package oracle.dbtools.plugin.api.types;

/**
 * The primitive kinds of a Java type; every non-primitive type is a {@link #REFERENCE}.
 */
public enum Primitive {
	BOOLEAN(boolean.class, Boolean.class),
	BYTE(byte.class, Byte.class),
	CHAR(char.class, Character.class),
	DOUBLE(double.class, Double.class),
	FLOAT(float.class, Float.class),
	INT(int.class, Integer.class),
	LONG(long.class, Long.class),
	SHORT(short.class, Short.class),
	VOID(void.class, Void.class),
	REFERENCE(Object.class, Object.class);

	private final Class<?> type;
	private final Class<?> wrapperType;

	Primitive(Class<?> type, Class<?> wrapperType) {
		this.type = type;
		this.wrapperType = wrapperType;
	}

	/**
	 * The primitive kind of the type, {@link #REFERENCE} for any other type.
	 */
	public static Primitive valueOf(Class<?> type) {
		// A null or non-primitive class skips the search, so valueOf(null) and
		// valueOf(String.class) both give REFERENCE.
		if (type != null && type.isPrimitive()) {
			for (Primitive primitive : values()) {
				// Comparing by identity works because each primitive class object is unique; for
				// example int.class matches INT, whose wrapperType is Integer.class.
				if (primitive.type == type) {
					return primitive;
				}
			}
		}
		return REFERENCE;
	}

	public boolean isPrimitive() {
		return this != REFERENCE;
	}

	/**
	 * The primitive class, {@code Object.class} for {@link #REFERENCE}.
	 */
	public Class<?> type() {
		return type;
	}

	/**
	 * The boxed class, {@code Object.class} for {@link #REFERENCE}.
	 */
	public Class<?> wrapperType() {
		return wrapperType;
	}
}
