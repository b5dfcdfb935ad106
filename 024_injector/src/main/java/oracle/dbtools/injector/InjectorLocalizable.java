/*
 * Holds a key and a copy of its arguments. The InjectorMessages bundle is resolved only when the
 * message is turned into text, so one message can be rendered in several locales.
 */
package oracle.dbtools.injector;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message of the injector, looked up by key in the {@code InjectorMessages} bundle and
 * formatted with its arguments when it is turned into text.
 */
public final class InjectorLocalizable
{
    private InjectorLocalizable(final String key, final Object[] arguments)
    {
        this.key = key;
        this.arguments = arguments;
    }

    /**
     * @param key the message key
     * @param arguments the message arguments
     * @return the message
     */
    public static InjectorLocalizable from(final String key, final Object... arguments)
    {
        // Cloning the varargs array keeps a caller who reuses the array from changing this
        // message.
        return new InjectorLocalizable(key, arguments.clone());
    }

    /**
     * @return the message key
     */
    public String key()
    {
        return key;
    }

    /**
     * @return copy of the message arguments
     */
    public Object[] arguments()
    {
        // Returns a copy, so callers cannot change the stored arguments.
        return arguments.clone();
    }

    /**
     * @param locale the locale
     * @return the message in the given locale; a key missing from the bundle gives "!key!"
     */
    public String toString(final Locale locale)
    {
        try {
            // Loads the bundle through this class's loader, so the messages are found where the
            // injector classes live.
            final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale, InjectorLocalizable.class.getClassLoader());
            // The bundle text is a MessageFormat pattern: text such as "type {0}" with argument
            // Foo formats as "type Foo" in the given locale.
            return new MessageFormat(bundle.getString(key), locale).format(arguments);
        } catch (final MissingResourceException e) {
            // A missing bundle or key still gives text. Key k with arguments a and b gives "!k![a,
            // b]", and without arguments "!k!".
            return '!' + key + '!' + (arguments.length == 0 ? "" : Arrays.toString(arguments));
        }
    }

    @Override
    public String toString()
    {
        return toString(Locale.getDefault());
    }

    private final String key;
    private final Object[] arguments;

    private static final String BUNDLE = "oracle.dbtools.injector.InjectorMessages";
}
