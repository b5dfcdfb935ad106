/*
 * Row-limit defaults; getMaxRows reads jdbc.maxRows from the configuration, falls back to the text
 * 10000, and converts it to a long.
 */
package oracle.dbtools.rest.script.model;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.PrimitiveTypes;

public class SQLConstants
{
    public static final long DEFAULT_MAX_ROWS = 10_000;
    public static final long DEFAULT_OFFSET = 0;
    
    public static long getMaxRows(SecureConfiguration conf) {
    	return (long)PrimitiveTypes.valueOf(conf.get("jdbc.maxRows", "10000"), long.class);
    }
}
