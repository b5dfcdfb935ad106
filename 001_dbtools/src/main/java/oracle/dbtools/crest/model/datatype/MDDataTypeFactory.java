package oracle.dbtools.crest.model.datatype;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.design.LogicalDatatypeSet;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;

/**
 * Base for datatype factories: named types come from a shared flyweight map or a class map
 * instantiated per call, otherwise from the native type table of the current RDBMS type.
 */
abstract public class MDDataTypeFactory implements MDDataTypeNames {
    protected MDDataTypeFactory() { }

    /**
     * This method is responsible for returning instances of MDDataType.
     *
     */
    public MDDataType createType(String name) {
        // Flyweights are shared instances returned as is, so callers must not modify them.
        if (getFlyWeights().containsKey(name)) {
            try {
                return (MDDataType) getFlyWeights().get(name);
            } catch(Exception e) {
                return null;
            }
        }

        if (getHeavyWeights().containsKey(name)) { 
        	try {
        		// Heavyweight entries hold classes; each call builds a new instance through the
        		// no-argument constructor, and any failure yields null.
        		return (MDDataType) ((Class)getHeavyWeights().get(name)).getDeclaredConstructor().newInstance();
        	} catch(Exception e) { 
        		return null;
        	}
        }

        // UNKNOWN never resolves to a native type and falls through to null.
        if (!LogicalDatatypeSet.UNKNOWN.equalsIgnoreCase(name))
        {
            RDBMSType dType = dbtype;
            // With no RDBMS type set, native lookups use the Oracle 12c type table.
            if (dType == null) {
                dType = StorageDesignOraclev12c.RDBMS_TYPE;
            }
            NativeDBType nt = StandardDatatypeNames.getNativeDBType(dType, name);
            // Precision is checked before size, so a type with both becomes a precision/scale type
            // here, while createUDNativeType(String, String) checks size first.
            if (nt != null && nt.isHasPrecision()) {
                MDUserDefined_PS dt =  new MDUserDefined_PS(name);
                if (!nt.isHasScale()) {
                    dt.setHasScale(false);
                }
                return dt;
            } else if (nt != null && nt.isHasSize()) {
                return new MDUserDefined_Sized(name);
            } else if (nt != null) {
                return new MDUserDefined_NoParams(name);
            }
        }
        return null;
    }

    /**
     * This method is similar to createType(String) except that it accepts
     * a generic comma or semi-colon separated means to encode the size of
     * numeric types with precision and scale. It handles separated
     * values with a type name followed by none, one or two values.
     * The method returns a MDDatatype with a single value assigned
     * as "size" (text types), and two values assigned as "precision"
     * and "scale" (e.g. NUMBER types).
     *
     */
    public MDDataType createStringEncodedType(String coded) {
        String[] parts = tokenize(coded);
        return createStringEncodedType(parts);
    }

    /**
     * If you prefer a string array to the comma-separated string, you
     * can use this method instead.
     *
     */
    public MDDataType createStringEncodedType(String[] parts) {
        switch (parts.length) {
        case 1:
            return createType(parts[0]);
        case 2: {
        	String numeric = parts[1];
        	// A value like "20 BYTE" or "10 CHAR" keeps its length semantics and is passed whole
        	// as the size; indexOf > 0 ignores a leading space.
        	if (numeric.indexOf(' ')>0) {
        		String[] parts_n = numeric.split(" ");
        		if (parts_n.length==2) {
        			if (parts_n[1].equalsIgnoreCase("BYTE") ||
        				parts_n[1].equalsIgnoreCase("CHAR")) {
        				return createType(parts[0], numeric);
        			}
        		}
        	}
        	// The literal "size" is a placeholder rather than a number and maps to size "0".
        	if ("size".equals(numeric)) {
        		// parsing of size="size" (ignore)
        		return createType(parts[0], "0");
        	}
            return createType(parts[0], parts[1]);
        }
        case 3:
            return createType(parts[0], parts[1], parts[2]);
        default:
            // Zero parts, from an empty or all-separator string, also land here and throw.
            throw new RuntimeException(Messages.getString("MDDataTypeFactory.Expected1to3Parts"));
        }
    }

    /**
     * Process a possible numeric string value into an integer
     * value, either from a simple length like "0004" or from a
     * more complicated specification like "CHAR(16)" or "char(32)"
     * by calling parseSize(). Return any NaN as 0.
     *
     */
    public static int parseSafely(String numeric) {
        try {
            int size = AbstractDataType.parseSize(numeric.trim());
            // A result of -1 from parseSize is treated as 0, so "abc" and "" both give 0.
            if (size==-1) {
                size=0;
            }
            return size;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     *  This method is used to parse an int without losing any
     *  messages or accidentally returning a default value.
     */
    public static int parse(String numeric) {
        try {
            return Integer.parseInt(numeric.trim());
        } catch (NumberFormatException e) {
            // Rethrown unchecked, keeping the original message in the text.
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Return a string array made up of the comma- or semicolon-separated values
     * that were passed in as "coded".
     */
    public static String[] tokenize(String coded) {
        List list = new ArrayList();
        // Separators are dropped and empty tokens skipped, so "NUMBER,,10" gives two parts, not
        // three.
        StringTokenizer tok = new StringTokenizer(coded, ",;", false);
        while (tok.hasMoreTokens()) {
            list.add(tok.nextToken().trim());
        }
        return (String[]) list.toArray(new String[0]);
    }

    /**
     * The user will always create a new one.
     */
    public abstract MDDataType createType(String name, String size);

    /**
     * The user will always create a new one.
     */
    public abstract MDDataType createType(String name, int precision, int scale);

    /**
     * Create a new one with the new type.
     */
    public MDDataType createType(String name, String precision, String scale) {
        // A missing or non-numeric precision falls back to the type's maximum, so "NUMBER", "x",
        // "2" gives 38 and 2; a bad scale becomes 0.
        int prec = getMaxPrecision(name);
        try {
        	prec = Integer.valueOf(precision).intValue();
        } catch (Exception e) {};
        int sc = 0;
        try {
        	sc = Integer.valueOf(scale).intValue();
        } catch (Exception e) {}
        return createType(name, prec, sc);
    }

    protected abstract void initFlyWeights();

    protected abstract void initHeavyWeights();

    /**
     * Lazy creation is synchronized so initFlyWeights runs once and concurrent callers never see a
     * half-filled map.
     */
    protected synchronized Map getFlyWeights() {
        if (flyweights == null) {
            flyweights = new TreeMap();
            initFlyWeights();
        }

        return flyweights;
    }

    protected synchronized Map getHeavyWeights() {
        if (heavyweights == null) {
            heavyweights = new TreeMap();
            initHeavyWeights();
        }

        return heavyweights;
    }

    /**
     * Returns 0 for any non-integer input, including null.
     */
    public static int stringToInt(String str)
    {
        int pr = 0;
        try {
            pr = Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }
        return pr;
    }

    public MDDataType createUDNativeType(String name, String size)
    {
        if (LogicalDatatypeSet.UNKNOWN.equalsIgnoreCase(name))
        {
            return null;
        }

        RDBMSType dType = dbtype;
        if (dType == null) {
            dType = StorageDesignOraclev12c.RDBMS_TYPE;
        }
        NativeDBType nt = StandardDatatypeNames.getNativeDBType(dType, name);
        if (nt != null && nt.isHasSize())
        {
            MDDataType dt = new MDUserDefined_Sized(name);
            dt.setSize(size);
            return dt;
        }
        else
        if (nt != null && nt.isHasPrecision())
        {
            MDDataType dt = new MDUserDefined_PS(name);
            // The size text is parsed leniently, so "CHAR(16)" gives precision 16 and junk gives
            // 0.
            dt.setPrecision(MDDataTypeFactory.parseSafely(size));
            return dt;
        } else
        if (nt!=null)
        {
            return new MDUserDefined_NoParams(name);
        }
        return null;
    }

    public MDDataType createUDNativeType(String name, int pre, int scale)
    {
        if (LogicalDatatypeSet.UNKNOWN.equalsIgnoreCase(name))
        {
            return null;
        }

        RDBMSType dType = dbtype;
        if (dType == null) {
            dType = StorageDesignOraclev12c.RDBMS_TYPE;
        }
        NativeDBType nt = StandardDatatypeNames.getNativeDBType(dType, name);
        if (nt != null && nt.isHasPrecision())
        {
            MDUserDefined_PS dt = new MDUserDefined_PS(name);
            dt.setPrecision(pre);
            dt.setScale(scale);
            return dt;
        } else
        if (nt!=null)
        {
            return new MDUserDefined_NoParams(name);
        }
        return null;
    }

    public RDBMSType getRDBMSType()
    {
        return dbtype;
    }

    public void setRDBMSType(RDBMSType dbtype)
    {
        this.dbtype = dbtype;
    }
    
    public int getMaxPrecision(String name) {
    	String tupper = name.toUpperCase();
    	// "NUM" is matched case-sensitively on the original name, while TIMESTAMP and INTERVAL are
    	// matched in upper case; "number" still gets 38 through the default.
    	if (name.startsWith("NUM")) {
    		return 38;
    	} else if (tupper.startsWith("TIMES") || tupper.startsWith("INTERVAL")) {
    		return 9;
    	} else if (name.equals("FLOAT")) {
    		return 126;
    	}
    	return 38;
    }

    protected Map flyweights = null;
    protected Map heavyweights = null;
    protected static MDDataTypeFactory instance = null;
    protected static Map instances = new TreeMap();
    public RDBMSType dbtype = null;

}
