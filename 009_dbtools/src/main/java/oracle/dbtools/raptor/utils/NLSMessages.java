/*
 * Gives subclasses a lookup of messages from a named resource bundle in the default locale.
 */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of message classes whose messages are read for a connection. Messages are in the locale of
 * the program.
 */
public class NLSMessages {

	protected NLSMessages() {
	}

	/**
	 * @param bundleName the base name of the bundle
	 * @param key        the message key
	 * @param conn       the connection the message is for
	 * @return the message
	 * @throws MissingResourceException when the bundle or the key is missing
	 */
	protected static String getString(String bundleName, String key, Connection conn) {
		// The bundle is loaded through this class's own class loader, so a subclass's bundle must
		// be visible to that loader; ResourceBundle caches the bundle after the first load.
		return ResourceBundle.getBundle(bundleName, Locale.getDefault(), NLSMessages.class.getClassLoader()).getString(key);
	}
}
