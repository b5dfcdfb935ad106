/*
 * Looks up texts by key in a single resource bundle that is loaded once, when the class is
 * initialized.
 */
package oracle.dbtools.crest.swingui.editor.storage.oracle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the storage property editors, from the bundle oracle/dbtools/crest/swingui/editor/storage/oracle/Messages.properties.
 */
public class Messages {

	private static final String BUNDLE_NAME = "oracle.dbtools.crest.swingui.editor.storage.oracle.Messages"; //$NON-NLS-1$

	/**
	 * Loaded for the default locale; if the bundle cannot be found, initializing the class fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * The text of the key; a key with no text gives the key between exclamation marks.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "title" gives "!title!", so a missing text shows up where it is
			// displayed rather than throwing.
			return '!' + key + '!';
		}
	}
}
