/*
 * Looks up texts in the common library's resource bundle, named after this class, and formats them
 * with MessageFormat. A missing key yields a visible marker instead of an exception.
 */
package oracle.dbtools.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The message bundle of the common library, <code>oracle/dbtools/common/CommonMessages.properties</code>.
 */
public final class CommonMessages {
	private static final String BUNDLE_NAME = CommonMessages.class.getName();

	private CommonMessages() {
	}

	/**
	 * @return the text of the key, or <code>!key!</code> when the bundle lacks it
	 */
	public static String getString(String key) {
		try {
			// The bundle is fetched on every call with the current default locale and this class's
			// loader; ResourceBundle caches bundles itself.
			return ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), CommonMessages.class.getClassLoader()).getString(key);
		} catch (MissingResourceException e) {
			// A missing key "foo" shows as "!foo!", so gaps appear in the output instead of
			// failing.
			return '!' + key + '!';
		}
	}

	/**
	 * @return the text of the key formatted with the arguments by {@link MessageFormat}
	 */
	public static String format(String key, Object... arguments) {
		// MessageFormat treats single quotes as quoting, so a text needs '' to show one
		// apostrophe; the !key! marker is formatted too.
		return MessageFormat.format(getString(key), arguments);
	}
}
