/*
 * A static registry of native types, filled once in a static block with each type's size,
 * precision and scale flags. Only a database type whose name is ORACLE, in any case, finds
 * entries. Lookups trim the name and upper-case it, so letter case and outer spaces do not matter.
 */
package oracle.dbtools.crest.model.datatype;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * The native data types of the databases, with the parameters each takes.
 */
public class StandardDatatypeNames {

	/**
	 * Keys are stored upper case with single inner spaces, so a lookup must match that form.
	 */
	private static final Map<String, NativeDBType> ORACLE_TYPES = new TreeMap<>();

	static {
		// Types that take a size and nothing else, e.g. VARCHAR2(20).
		for (String n : new String[] { "VARCHAR2", "NVARCHAR2", "VARCHAR", "CHAR", "NCHAR", "RAW", "UROWID" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			oracle(n, true, false, false);
		}
		oracle("NUMBER", false, true, true); //$NON-NLS-1$
		oracle("DECIMAL", false, true, true); //$NON-NLS-1$
		oracle("FLOAT", false, true, false); //$NON-NLS-1$
		oracle("TIMESTAMP", false, true, false); //$NON-NLS-1$
		oracle("TIMESTAMP WITH TIME ZONE", false, true, false); //$NON-NLS-1$
		oracle("TIMESTAMP WITH LOCAL TIME ZONE", false, true, false); //$NON-NLS-1$
		oracle("INTERVAL YEAR TO MONTH", false, true, false); //$NON-NLS-1$
		// Unlike the other interval and timestamp entries, this one is flagged to take a scale as
		// well.
		oracle("INTERVAL DAY TO SECOND", false, true, true); //$NON-NLS-1$
		for (String n : new String[] { "INTEGER", "SMALLINT", "DATE", "BINARY_FLOAT", "BINARY_DOUBLE", "BLOB", "CLOB", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				"NCLOB", "BFILE", "LONG", "LONG RAW", "ROWID", "XMLTYPE", "JSON", "BOOLEAN", "SDO_GEOMETRY" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			oracle(n, false, false, false);
		}
	}

	private static void oracle(String name, boolean size, boolean precision, boolean scale) {
		// A repeated name would replace the earlier entry.
		ORACLE_TYPES.put(name, new NativeDBType(name, size, precision, scale));
	}

	private StandardDatatypeNames() {
	}

	/**
	 * The native type of the given name (any case) of the database type, or null when that database
	 * has no such type or its types are not known.
	 */
	public static NativeDBType getNativeDBType(RDBMSType dbType, String name) {
		if (dbType == null || name == null || !"ORACLE".equalsIgnoreCase(dbType.getName())) { //$NON-NLS-1$
			return null;
		}
		// Only the ends are trimmed, so "timestamp  with time zone" with a double inner space
		// finds nothing.
		return ORACLE_TYPES.get(name.trim().toUpperCase(Locale.ROOT));
	}

	public static String getUsedDatatypeName(String name) {
		return null;
	}
}
