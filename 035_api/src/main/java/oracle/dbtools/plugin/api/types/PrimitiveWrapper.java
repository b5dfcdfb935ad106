/*
 * Maps each boxed wrapper class to its enum constant, and anything else to NONE. valueOf compares
 * a class by identity with each constant's wrapper type, and type() and primitive() read back the
 * pairing fixed in the constructor.
 */
package oracle.dbtools.plugin.api.types;

/**
 * The boxed counterparts of the primitive types; every other type is {@link #NONE}.
 */
public enum PrimitiveWrapper {
	BOOLEAN(Primitive.BOOLEAN),
	BYTE(Primitive.BYTE),
	CHARACTER(Primitive.CHAR),
	DOUBLE(Primitive.DOUBLE),
	FLOAT(Primitive.FLOAT),
	INTEGER(Primitive.INT),
	LONG(Primitive.LONG),
	SHORT(Primitive.SHORT),
	VOID(Primitive.VOID),
	NONE(Primitive.REFERENCE);

	private final Primitive primitive;

	PrimitiveWrapper(Primitive primitive) {
		this.primitive = primitive;
	}

	/**
	 * The wrapper kind of the type, {@link #NONE} when it is not a wrapper class.
	 */
	public static PrimitiveWrapper valueOf(Class<?> type) {
		for (PrimitiveWrapper wrapper : values()) {
			// NONE is skipped, so only the nine real wrapper constants are compared.
			if (wrapper != NONE && wrapper.primitive.wrapperType() == type) {
				return wrapper;
			}
		}
		return NONE;
	}

	public boolean isWrapper() {
		return this != NONE;
	}

	/**
	 * The primitive the wrapper boxes, {@link Primitive#REFERENCE} for {@link #NONE}.
	 */
	public Primitive primitive() {
		return primitive;
	}

	/**
	 * The wrapper class, {@code Object.class} for {@link #NONE}.
	 */
	public Class<?> type() {
		return primitive.wrapperType();
	}
}
