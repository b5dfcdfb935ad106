/*
 * Immutable description of one stored-program argument, built by MetadataUtil from an
 * ALL_ARGUMENTS row and stored in a SigMetadata under its position. The static helper turns the
 * row's type columns into the TypeMetadata that the argument carries.
 */
package oracle.dbtools.raptor.datatypes.metadata;

import java.util.EnumMap;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * An argument of a stored program, as the data dictionary describes it. A function's return value
 * is the argument at position 0, without a name, in RETURN mode.
 */
public final class ArgMetadata {
	private final String argumentName;
	private final BindingMode mode;
	private final int position;
	private final TypeMetadata typeMetadata;

	public ArgMetadata(String argumentName, int position, BindingMode mode, TypeMetadata typeMetadata) {
		this.argumentName = argumentName;
		this.position = position;
		this.mode = mode;
		this.typeMetadata = typeMetadata;
	}

	public String getArgumentName() {
		return argumentName;
	}

	public BindingMode getMode() {
		return mode;
	}

	public int getPosition() {
		return position;
	}

	public TypeMetadata getTypeMetadata() {
		return typeMetadata;
	}

	@Override
	public String toString() {
		// A null name prints as <return>, followed by the mode and the upper-case base type.
		return (argumentName == null ? "<return>" : argumentName) + " " + mode + " " + typeMetadata.get_data_type();
	}

	/**
	 * Columns the row leaves null are dropped by the TypeMetadata constructor, so a NUMBER without
	 * precision has no DATA_PRECISION attribute rather than a null one.
	 */
	static TypeMetadata typeMetadata(String dataType, String typeOwner, String typeName, String typeSubname, Integer length,
			Integer precision, Integer scale) {
		Map<TypeMetadata.Attribute, Object> attributes = new EnumMap<>(TypeMetadata.Attribute.class);
		attributes.put(TypeMetadata.Attribute.DATA_TYPE, dataType);
		attributes.put(TypeMetadata.Attribute.TYPE_OWNER, typeOwner);
		attributes.put(TypeMetadata.Attribute.TYPE_NAME, typeName);
		attributes.put(TypeMetadata.Attribute.TYPE_SUBNAME, typeSubname);
		attributes.put(TypeMetadata.Attribute.DATA_LENGTH, length);
		attributes.put(TypeMetadata.Attribute.DATA_PRECISION, precision);
		attributes.put(TypeMetadata.Attribute.DATA_SCALE, scale);
		return new TypeMetadata(attributes);
	}
}
