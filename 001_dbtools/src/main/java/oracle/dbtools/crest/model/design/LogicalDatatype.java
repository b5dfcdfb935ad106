/*
 * Maps one logical type to the native type name it stands for in each database family, keyed by
 * family name. getNativeType matches a family by case-insensitive prefix. createDataType combines
 * the matched native name, or the type's own name in upper case, with size, precision and scale
 * from a map to build a concrete data type. The two type-conversion helpers do no conversion: one
 * returns null and the other returns its input.
 */
package oracle.dbtools.crest.model.design;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.crest.model.datatype.AbstractDataType;
import oracle.dbtools.crest.model.datatype.MDUserDefined_NoParams;
import oracle.dbtools.crest.model.design.datatypes.Datatype;

/**
 * A logical data type of the design (e.g. VARCHAR, NUMERIC): the native type it stands for in
 * each kind of database, by the database's family name (e.g. "ORACLE" -&gt; "VARCHAR2").
 */
public class LogicalDatatype extends DesignObject {

	public static final String TYPE_NAME = "LogicalDatatype"; //$NON-NLS-1$

	/** The data type of an object whose type is not known. */
	public static final Datatype UNKNOWN_TYPE = new MDUserDefined_NoParams("UNKNOWN"); //$NON-NLS-1$

	/**
	 * A LinkedHashMap keeps insertion order, which decides the result both when no database is
	 * named (first entry) and when several keys prefix the name (first match wins). Putting an
	 * existing key replaces its value but keeps its position.
	 */
	private final Map<String, String> nativeTypes = new LinkedHashMap<String, String>();

	public LogicalDatatype(DesignPart designPart) {
		super(designPart);
	}

	/** Sets the native type the logical type stands for in the database family. */
	public void setNativeType(String rdbmsName, String nativeType) {
		nativeTypes.put(rdbmsName, nativeType);
	}

	/**
	 * The native type for the database, named by its family ("ORACLE") or a longer name that
	 * starts with it ("Oracle Database 10g"); null when the type has none there.
	 */
	public String getNativeType(String rdbmsName) {
		if (rdbmsName == null) {
			// No database name: the first native type added is used, or null when none were set.
			return nativeTypes.isEmpty() ? null : nativeTypes.values().iterator().next();
		}
		// Locale.ROOT keeps the case folding the same under every default locale.
		String upper = rdbmsName.toUpperCase(Locale.ROOT);
		for (Map.Entry<String, String> e : nativeTypes.entrySet()) {
			// Example: key "Abc" and name "abc server 12" fold to "ABC" and "ABC SERVER 12", and
			// the second starts with the first, so that entry's native type is returned.
			if (upper.startsWith(e.getKey().toUpperCase(Locale.ROOT))) {
				return e.getValue();
			}
		}
		return null;
	}

	/**
	 * The native type for the database with the size, precision and scale of the map (keys
	 * "size", "precision", "scale"); its text is the type as DDL writes it, e.g. VARCHAR2(20).
	 */
	public Datatype createDataType(String rdbmsName, Map map) {
		String nativeName = getNativeType(rdbmsName);
		if (nativeName == null) {
			// Fallback when the family has no entry: a type named "numeric" yields "NUMERIC".
			nativeName = getName().toUpperCase(Locale.ROOT);
		}
		return AbstractDataType.create(nativeName, (String) map.get(ContainedObjectWithDomain.PARAM_SIZE),
				(String) map.get(ContainedObjectWithDomain.PARAM_PRECISION),
				(String) map.get(ContainedObjectWithDomain.PARAM_SCALE));
	}

	/** The Hive type the logical type maps to directly; none, so callers convert the native one. */
	public String getDataTypeForHive(Map map) {
		return null;
	}

	/** The Hive form of a native type text; the text itself, as no conversion is known. */
	public String transformOracleTypeToHive(String name) {
		return name;
	}

	public String getIDPrefix() {
		return getPreference("logical type id prefix"); //$NON-NLS-1$
	}

	public String getObjectTypeName() {
		return TYPE_NAME;
	}
}
