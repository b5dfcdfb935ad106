/*
 * Immutable attribute map describing a database type, built once from a caller's map and read
 * through getters that convert the stored objects on each call. DataType relies on get_data_type
 * for its lookup and on getComponents for structure. Equality over the whole map lets DataType and
 * DataValue compare types by their description.
 */
package oracle.dbtools.raptor.datatypes;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Describes a database data type: its name and, as they apply, its owner, size, precision,
 * scale, components and the Java class that implements its values.
 */
public final class TypeMetadata {

	/**
	 * The attributes a type is described by.
	 */
	public enum Attribute {
		DATA_TYPE, TYPE_OWNER, TYPE_NAME, TYPE_SUBNAME, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, CHAR_USED,
		/** For collections and records, the metadata of their components, as named values. */
		TYPE_COMPONENTS,
		IMPL_CLASS_NAME;
	}

	private final Map<Attribute, Object> attributes;

	public TypeMetadata(Map<Attribute, Object> attributes) {
		// Copied into an EnumMap without null values and wrapped unmodifiable, so later changes to
		// the caller's map have no effect and a key mapped to null equals an absent key; a null
		// map gives an empty description.
		EnumMap<Attribute, Object> copy = new EnumMap<>(Attribute.class);
		if (attributes != null) {
			for (Map.Entry<Attribute, Object> attribute : attributes.entrySet()) {
				if (attribute.getValue() != null) {
					copy.put(attribute.getKey(), attribute.getValue());
				}
			}
		}
		this.attributes = Collections.unmodifiableMap(copy);
	}

	public Object get(Attribute attribute) {
		return attributes.get(attribute);
	}

	public Map<Attribute, Object> getAttributes() {
		return attributes;
	}

	/**
	 * The type name, upper case, such as VARCHAR2 or NUMBER.
	 */
	public String get_data_type() {
		Object value = attributes.get(Attribute.DATA_TYPE);
		// Upper-cased with the default locale on every call, so callers compare against upper-case
		// names.
		return value == null ? null : value.toString().toUpperCase();
	}

	public Integer get_data_length() {
		return integer(Attribute.DATA_LENGTH);
	}

	public Integer get_data_precision() {
		return integer(Attribute.DATA_PRECISION);
	}

	public Integer get_data_scale() {
		return integer(Attribute.DATA_SCALE);
	}

	public String get_impl_class_name() {
		Object value = attributes.get(Attribute.IMPL_CLASS_NAME);
		return value == null ? null : value.toString();
	}

	public String get_type_name() {
		Object value = attributes.get(Attribute.TYPE_NAME);
		return value == null ? null : value.toString();
	}

	public String get_type_owner() {
		Object value = attributes.get(Attribute.TYPE_OWNER);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public List<NamedValue<TypeMetadata>> getComponents() {
		Object value = attributes.get(Attribute.TYPE_COMPONENTS);
		// Anything other than a List under TYPE_COMPONENTS reads as no components; list elements
		// are taken to be NamedValue of TypeMetadata without being checked.
		return value instanceof List ? (List<NamedValue<TypeMetadata>>) value : Collections.emptyList();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TypeMetadata && attributes.equals(((TypeMetadata) obj).attributes);
	}

	@Override
	public int hashCode() {
		return Objects.hash(attributes);
	}

	@Override
	public String toString() {
		return "TypeMetadata " + attributes;
	}

	private Integer integer(Attribute attribute) {
		Object value = attributes.get(attribute);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// Numbers are truncated by intValue, so 10.0 gives 10; other values are parsed from their
		// text, which throws NumberFormatException for text such as "10.5".
		return value == null ? null : Integer.valueOf(value.toString());
	}
}
