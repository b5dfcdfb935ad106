/*
 * Names a resource bundle and the class loader to load it with, and looks texts up by key and
 * locale on each call. A missing bundle or key becomes an empty Optional. Instances come either
 * from the object-based factory, which derives the bundle name from the package, or from an
 * explicit bundle name.
 */
package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.ResourceBundle;

/**
 * A resource bundle of help texts, each under the help id of what it tells of: a command's help id
 * for its page, the help id followed by _SH for a line about an option or subcommand, and followed
 * by _EX for examples.
 */
public final class HelpContainer {

    private final String bundleName;
    private final ClassLoader loader;

    private HelpContainer(String bundleName, ClassLoader loader) {
        this.bundleName = bundleName;
        this.loader = loader;
    }

    /**
     * The bundle named Help in the package of the object's class (or of the object, when it is a
     * class).
     */
    public static HelpContainer forObject(Object forObject) {
        Class<?> type = classOf(forObject);
        // For an object of class com.x.Cmd the bundle is com.x.Help, loaded by that class's
        // loader.
        return new HelpContainer(type.getPackageName() + ".Help", type.getClassLoader()); //$NON-NLS-1$
    }

    public static HelpContainer of(String bundleName, ClassLoader loader) {
        return new HelpContainer(bundleName, loader);
    }

    /**
     * @return the object when it is a class, else its class
     */
    public static Class<?> classOf(Object forObject) {
        // A null argument ends in a NullPointerException from getClass.
        return forObject instanceof Class ? (Class<?>) forObject : forObject.getClass();
    }

    /**
     * @return the text of the key, or empty when the bundle or the key is missing
     */
    public Optional<String> get(String key, Locale locale) {
        try {
            // ResourceBundle.getBundle caches loaded bundles, so repeated lookups do not reload. A
            // missing bundle and a missing key both throw MissingResourceException, which is
            // caught below.
            return Optional.of(ResourceBundle.getBundle(bundleName, locale, loader).getString(key));
        } catch (MissingResourceException e) {
            return Optional.empty();
        }
    }
}
