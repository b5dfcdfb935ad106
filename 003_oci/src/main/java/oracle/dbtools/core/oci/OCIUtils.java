/*
 * Provides a blank-string test and level-specific logging to the "dbtools-oci" logger.
 */
package oracle.dbtools.core.oci;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class OCIUtils {

	private static final Logger LOGGER = Logger.getLogger("dbtools-oci");
	
	public static boolean isEmpty( String s ){
		return s == null || s.trim().isEmpty();
	}
	
	public static void info( String msg, Object... values ){
		log( Level.INFO, msg, values );
	}
	
	public static void warn( String msg, Object... values ){
		log( Level.WARNING, msg, values );
	}
	
	public static void severe( String msg, Object... values ){
		log( Level.SEVERE, msg, values );
	}
	
	private static void log( Level level, String msg, Object... values ){
		// MessageFormat runs only when values are given. warn("it's {0}") with no values logs the
		// text as is, but with values the apostrophe would be read as a quote.
		final String logMsg = (values != null && values.length > 0 ) ?  MessageFormat.format( msg, values ) : msg;
		LOGGER.log( level, logMsg );
	}
	
}
