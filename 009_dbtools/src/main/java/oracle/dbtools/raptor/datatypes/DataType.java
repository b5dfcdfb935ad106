/*
 * Maps the base type name in a TypeMetadata to the Java class and JDBC code its values use,
 * through the KINDS table filled once when the class loads. A name missing from the table leaves
 * kind null, which makes the type unsupported, bound as Types.OTHER and passing values through
 * unconverted. getDataValue sends input through convert, which reshapes or parses it into that
 * class and throws DataTypeException on failure, then wraps the result in a DataValue. DataValue
 * calls back into text and datum to render and bind the value, so subclasses change those forms by
 * overriding them.
 */
package oracle.dbtools.raptor.datatypes;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.raptor.datatypes.util.StringValue;

/**
 * A database data type: how its values are held in Java, converted from other values, shown as
 * text and bound to statements. A type whose name is not known is not supported.
 */
public class DataType {

	/**
	 * The Java class and JDBC type code values of a database type are held and bound with.
	 */
	protected static final class Kind {
		final Class<?> javaClass;
		final int sqlType;

		Kind(Class<?> javaClass, int sqlType) {
			this.javaClass = javaClass;
			this.sqlType = sqlType;
		}
	}

	/**
	 * Keyed by upper-case type name; filled once by the static block below and only read
	 * afterwards, so adding a type name is one array entry.
	 */
	private static final Map<String, Kind> KINDS = new HashMap<>();

	static {
		for (String name : new String[] { "VARCHAR2", "VARCHAR", "NVARCHAR2", "CHAR", "NCHAR", "ROWID", "UROWID", "JSON", "XMLTYPE", "SYS.XMLTYPE" }) {
			KINDS.put(name, new Kind(String.class, Types.VARCHAR));
		}
		for (String name : new String[] { "CLOB", "NCLOB", "LONG" }) {
			KINDS.put(name, new Kind(String.class, Types.CLOB));
		}
		for (String name : new String[] { "NUMBER", "FLOAT", "INTEGER", "INT", "SMALLINT", "DECIMAL", "NUMERIC", "BINARY_FLOAT",
				"BINARY_DOUBLE", "PLS_INTEGER", "BINARY_INTEGER", "NATURAL", "POSITIVE", "SIMPLE_INTEGER" }) {
			KINDS.put(name, new Kind(BigDecimal.class, Types.NUMERIC));
		}
		// All date and timestamp variants, zoned ones too, share Timestamp; the offset of a zoned
		// text is applied during conversion and not kept.
		for (String name : new String[] { "DATE", "TIMESTAMP", "TIMESTAMP WITH TIME ZONE", "TIMESTAMP WITH LOCAL TIME ZONE" }) {
			KINDS.put(name, new Kind(Timestamp.class, Types.TIMESTAMP));
		}
		for (String name : new String[] { "RAW", "LONG RAW" }) {
			KINDS.put(name, new Kind(byte[].class, Types.VARBINARY));
		}
		KINDS.put("BLOB", new Kind(byte[].class, Types.BLOB));
		KINDS.put("BOOLEAN", new Kind(Boolean.class, Types.BOOLEAN));
		KINDS.put("PL/SQL BOOLEAN", new Kind(Boolean.class, Types.BOOLEAN));
		KINDS.put("REF CURSOR", new Kind(ResultSet.class, -10));
		KINDS.put("SYS_REFCURSOR", new Kind(ResultSet.class, -10));
	}

	/**
	 * Null when the type name is missing or not in KINDS; every other method reads that null as an
	 * unsupported type.
	 */
	private final Kind kind;
	private final TypeMetadata metadata;

	public DataType(TypeMetadata metadata) {
		this.metadata = Objects.requireNonNull(metadata);
		String name = metadata.get_data_type();
		// Looked up in Locale.ROOT upper case to match the KINDS keys; a null name leaves kind
		// null rather than failing.
		this.kind = name == null ? null : KINDS.get(name.toUpperCase(Locale.ROOT));
	}

	/**
	 * Binds values by the position in the binding's token.
	 */
	public BindingStrategy getBind(BindContext<?> context, DataBinding binding) {
		return new BindingStrategy(context, binding);
	}

	/**
	 * The names of the components of a structured type; none for other types.
	 */
	public String[] getComponentNames() {
		String[] names = new String[metadata.getComponents().size()];
		int i = 0;
		for (NamedValue<TypeMetadata> component : metadata.getComponents()) {
			names[i++] = component.getName();
		}
		return names;
	}

	/**
	 * The name of the type, with its owner when it has one.
	 */
	public String getDataTypeString() {
		String owner = metadata.get_type_owner();
		String typeName = metadata.get_type_name();
		// A type name wins over the base name: owner OWN and type name T give "OWN.T", a missing
		// owner gives "T", and only without a type name is the base name, such as NUMBER,
		// returned.
		if (typeName != null) {
			return owner == null ? typeName : owner + "." + typeName;
		}
		return metadata.get_data_type();
	}

	/**
	 * The name of the base type, such as VARCHAR2 or NUMBER, without owner or type name.
	 */
	public String getBaseDataTypeString() {
		return metadata.get_data_type();
	}

	/**
	 * A value of this type from the given one, converted as needed; null gives a null value.
	 *
	 * @throws DataTypeException when the value cannot be converted
	 */
	public DataValue getDataValue(Object value) {
		// A DataValue is unwrapped to its held value first, so passing one re-converts its content
		// into this type instead of nesting values.
		if (value instanceof DataValue) {
			value = ((DataValue) value).getTypedValue(ValueType.DEFAULT);
		}
		return new DataValue(this, value == null ? null : convert(value));
	}

	public EncodeAs getEncodeAs() {
		String name = metadata.get_data_type();
		return "JSON".equals(name) ? EncodeAs.JSON : EncodeAs.TEXT;
	}

	/**
	 * The Java class values of this type are held as.
	 */
	public Class<?> getJavaClass() {
		return kind == null ? Object.class : kind.javaClass;
	}

	/**
	 * The JDBC type code values are bound and registered with.
	 */
	public int getSqlDataType(ValueType valueType) {
		return kind == null ? Types.OTHER : kind.sqlType;
	}

	/**
	 * Collections (nested tables, varrays, PL/SQL tables) are tables; types with components are
	 * records; anything else is primitive.
	 */
	public StructureType getStructureType() {
		String name = metadata.get_data_type();
		// Collection base names are checked first, so a collection whose metadata lists components
		// is still TABLE; other types are RECORD only when they list components.
		if (name != null && (name.equals("TABLE") || name.equals("VARRAY") || name.equals("PL/SQL TABLE") || name.equals("COLLECTION"))) {
			return StructureType.TABLE;
		}
		return metadata.getComponents().isEmpty() ? StructureType.PRIMITIVE : StructureType.RECORD;
	}

	public TypeMetadata getTypeMetadata() {
		return metadata;
	}

	public boolean isSupported() {
		return kind != null;
	}

	@Override
	public boolean equals(Object obj) {
		// Exact class match: a NumericDatum and a plain DataType over equal metadata are not
		// equal, while hashCode, taken from the metadata alone, stays consistent with this.
		return obj != null && obj.getClass() == getClass() && metadata.equals(((DataType) obj).metadata);
	}

	@Override
	public int hashCode() {
		return metadata.hashCode();
	}

	@Override
	public String toString() {
		return getDataTypeString();
	}

	/**
	 * The value in the form it is bound with.
	 */
	protected Object datum(Object value) {
		return value;
	}

	/**
	 * The value as text: numbers in plain notation, binary values in Base64, times in ISO form.
	 */
	protected StringValue text(Object value) {
		if (value == null) {
			return new StringValue(null);
		}
		if (value instanceof BigDecimal) {
			return new StringValue(((BigDecimal) value).toPlainString());
		}
		if (value instanceof byte[]) {
			return new StringValue(Base64.getEncoder().encodeToString((byte[]) value));
		}
		if (value instanceof Timestamp) {
			// LocalDateTime.toString leaves out the seconds when seconds and fraction are both
			// zero, so a midnight timestamp ends in T00:00.
			return new StringValue(((Timestamp) value).toLocalDateTime().toString());
		}
		return new StringValue(value.toString());
	}

	/**
	 * Converts a value to this type's Java class. Text is parsed: numbers in any Java notation,
	 * times as ISO dates or date times, binary values as Base64, booleans as true/false, Y/N or
	 * 1/0.
	 */
	protected Object convert(Object value) {
		Class<?> target = getJavaClass();
		// Values already of the target class, and every value of an unsupported type (target
		// Object), pass through untouched.
		if (target.isInstance(value) || target == Object.class) {
			return value;
		}
		try {
			if (target == String.class) {
				return text(value).toString();
			}
			if (target == BigDecimal.class) {
				if (value instanceof Number) {
					// Going through toString keeps the shown digits: a Double 0.1 gives BigDecimal
					// 0.1, not the binary expansion that new BigDecimal(double) would produce.
					return new BigDecimal(value.toString());
				}
				if (value instanceof Boolean) {
					return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
				}
				// Text is trimmed first, so " 42 " gives 42; text that is no number throws
				// NumberFormatException, which is wrapped below.
				return new BigDecimal(value.toString().trim());
			}
			if (target == Timestamp.class) {
				if (value instanceof Date) {
					return new Timestamp(((Date) value).getTime());
				}
				if (value instanceof LocalDateTime) {
					return Timestamp.valueOf((LocalDateTime) value);
				}
				return timestamp(value.toString().trim());
			}
			if (target == byte[].class) {
				// Text is read as Base64; any other value becomes the UTF-8 bytes of its toString.
				return value instanceof CharSequence ? Base64.getDecoder().decode(value.toString()) : value.toString().getBytes(StandardCharsets.UTF_8);
			}
			if (target == Boolean.class) {
				if (value instanceof Number) {
					// intValue truncates, so 2 gives true but 0.5 gives false.
					return ((Number) value).intValue() != 0;
				}
				String text = value.toString().trim();
				if ("true".equalsIgnoreCase(text) || "Y".equalsIgnoreCase(text) || "1".equals(text)) {
					return Boolean.TRUE;
				}
				if ("false".equalsIgnoreCase(text) || "N".equalsIgnoreCase(text) || "0".equals(text)) {
					return Boolean.FALSE;
				}
			}
		} catch (NumberFormatException | DateTimeParseException e) {
			throw new DataTypeException("Value cannot be converted to " + getDataTypeString() + ": " + value, e);
		}
		// Reached for a Boolean text that is none of the recognised words, such as "yes", and for
		// a target with no branch above, such as ResultSet for cursor types.
		throw new DataTypeException("Value cannot be converted to " + getDataTypeString() + ": " + value);
	}

	private static Timestamp timestamp(String text) {
		// A ten-character text is taken as a bare yyyy-MM-dd date at midnight; longer text is
		// tried as a local date time, then as one with an offset, which is converted to the
		// instant it names.
		if (text.length() == 10) {
			return Timestamp.valueOf(LocalDate.parse(text).atStartOfDay());
		}
		try {
			return Timestamp.valueOf(LocalDateTime.parse(text));
		} catch (DateTimeParseException e) {
			return Timestamp.from(OffsetDateTime.parse(text).toInstant());
		}
	}
}
