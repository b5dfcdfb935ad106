/*
 * Loads one message bundle for the default locale when the class initialises and serves its
 * entries through static methods; get and getString perform the same lookup. A missing key never
 * throws: it comes back as the key between exclamation marks, e.g. !ERR_X!.
 */
package oracle.dbtools.installer;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to InstallerMessages.properties.
 */
public class InstallerMessages {

  private static final String BUNDLE_NAME = "oracle.dbtools.installer.InstallerMessages";

  private final static InstallerMessages INSTANCE = new InstallerMessages();

  private final ResourceBundle m_bundle;

  private InstallerMessages() {
    // getBundle throws MissingResourceException if no bundle is found, which then fails class
    // initialisation.
    m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), InstallerMessages.class.getClassLoader());
  }

  protected String getStringImpl(String key) {
    try {
      return m_bundle.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  public static String get(String key) {
    return getString(key);
  }

  protected String formatImpl(String key, Object ... arguments) {
    try {
      // The arguments fill {0}, {1} and so on, as MessageFormat defines.
      return MessageFormat.format(m_bundle.getString(key), arguments);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }

  public static String format(String key, Object... arguments) {
    return INSTANCE.formatImpl(key, arguments);
  }
}
