/*
 * Looks up localized text in the package's OciMessages bundle. The holder class loads the bundle
 * on first use, with the default locale current at that moment.
 */
package oracle.dbtools.core.oci;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class Messages {
    private static final class BundleHolder {
    	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(Messages.class.getPackageName() + ".OciMessages", Locale.getDefault(), Messages.class.getClassLoader());
    }

    private Messages() {    	
    }
    
    public static String getString(String key) {
    	// A missing key raises MissingResourceException from ResourceBundle.
    	return BundleHolder.BUNDLE.getString(key);
    }
    
    public static String format(String key, Object... args) {
    	// The bundle text is a MessageFormat pattern, so {0}-style placeholders are filled from
    	// args and single quotes act as escapes.
    	return MessageFormat.format(getString(key), args);
    }
}
