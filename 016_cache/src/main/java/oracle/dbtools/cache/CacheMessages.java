/*
 * Looks up message keys in the CacheMessages resource bundle, which a single private instance
 * loads once for the default locale; the static methods delegate to that instance. A missing key
 * yields the text "!key!" instead of an exception, except in getInteger, whose parse then fails.
 * from() does not look anything up; it only packages this class, the key and the arguments into a
 * TranslatableMessage.
 */
package oracle.dbtools.cache;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class CacheMessages {
  
  /**
   * Keys looked up in the bundle, covering the JWKS settings and the global metadata-cache
   * settings.
   */
  public static final String METADATA_JWKS_CACHE_ENABLED = "METADATA_JWKS_CACHE_ENABLED";
  public static final String METADATA_JWKS_CACHE_EXPIRE_AFTER_WRITE = "METADATA_JWKS_CACHE_EXPIRE_AFTER_WRITE";
  public static final String METADATA_JWKS_CACHE_INITIAL_CAPACITY = "METADATA_JWKS_CACHE_INITIAL_CAPACITY";
  public static final String METADATA_JWKS_CACHE_MAXIMUM_SIZE = "METADATA_JWKS_CACHE_MAXIMUM_SIZE";

  public static final String METADATA_JWKS_CACHE_EXPIRE_AFTER_ACCESS = "METADATA_JWKS_CACHE_EXPIRE_AFTER_ACCESS";
  public static final String METADATA_CACHE_TIMEOUT_DESCRIPTION = "METADATA_CACHE_TIMEOUT_DESCRIPTION";
  
  public static final String METADATA_CACHE_ENABLED_DESCRIPTION = "METADATA_CACHE_ENABLED_DESCRIPTION";
  
  private static final String BUNDLE_NAME = "oracle.dbtools.cache.CacheMessages";

  private static final CacheMessages INSTANCE = new CacheMessages();

  /**
   * Loaded once, for the locale in effect when the class initializes; getBundle(Locale) loads
   * separately for other locales.
   */
  private final ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), CacheMessages.class.getClassLoader());

  private CacheMessages() {}

  /**
   * Creates a translatable message.
   */
  public static TranslatableMessage from(String messageId) {
      // Delegates with an empty argument array.
      return from(messageId, new Object[0]);
  }
  
  /**
   * Creates a translatable message.
   */
  public static TranslatableMessage from(String messageId, Object... arguments) {
      return new TranslatableMessage(CacheMessages.class, messageId, "", arguments);
  }

  protected String getStringImpl(String key) {
    try {
      return m_bundle.getString(key);
    } catch (MissingResourceException e) {
      // The char '!' followed by a String concatenates, so a missing key K comes back as "!K!".
      return '!' + key + '!';
    }
  }

  public static String getString(String key) {
      return INSTANCE.getStringImpl(key);
  }

  /**
   * This function and {@link #getString(String)} are equivalent.
   */
  public static String get(String key) {
      return getString(key);
  }

  protected String formatImpl(String key, Object... arguments) {
    try {
      // Fills MessageFormat placeholders such as {0} from arguments; a missing key returns the
      // marker without formatting.
      return MessageFormat.format(m_bundle.getString(key), arguments);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }

  public static String format(String key, Object... arguments) {
      return INSTANCE.formatImpl(key, arguments);
  }

  public final Integer getIntegerImpl(String key) {
      String s = getStringImpl(key);
      // A single letter yields its character code, so "A" gives 65; any other text must be a
      // decimal integer, or Integer.valueOf throws NumberFormatException, which includes the
      // "!key!" marker for a missing key.
      if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
          return new Integer(s.charAt(0));
      }
      return Integer.valueOf(s);
  }

  public static Integer getInteger(String key) {
      return INSTANCE.getIntegerImpl(key);
  }

  /**
   * A null locale falls back to the default locale.
   */
  public static ResourceBundle getBundle(Locale locale) {
      return ResourceBundle.getBundle(
              BUNDLE_NAME,
              locale == null
              ? Locale.getDefault()
              : locale,
              CacheMessages.class.getClassLoader());
  }

  public static ResourceBundle getBundle() {
      return INSTANCE.m_bundle;
  }
}
