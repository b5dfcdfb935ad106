/*
 * Looks up externalized text by key in one resource bundle, loaded for the JVM default locale when
 * the class initializes and held by a single private instance. The static getString, get, format
 * and getInteger methods all delegate to that instance, so every caller shares the same bundle and
 * locale. A missing key never throws from getString or format; the key comes back wrapped in
 * exclamation marks instead, so a missing key k reads !k!. The from methods build
 * TranslatableMessage values naming this class and a key, and getBundle(Locale) loads a separate
 * bundle for any other locale.
 */
package oracle.dbtools.apex;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class ApexMessages {
  private static final java.lang.String BUNDLE_NAME =
    "oracle.dbtools.apex.ApexMessages";
  /**
   * Built during class initialization, so a bundle that can't be found makes the class itself fail
   * to initialize.
   */
  private static final ApexMessages INSTANCE = new ApexMessages();
  private final ResourceBundle m_bundle;

  /** Create a TranslatableMessage
   * @param messageId Message ID
   * @return TranslatableMessage
   */
  public static TranslatableMessage from(String messageId) {
    // An empty argument array, so no placeholders are filled.
    return from(messageId, new Object[] {}); 
  }
  
  /** Create a TranslatableMessage
   * @param messageId Message ID
   * @param arguments message arguments
   * @return TranslatableMessage
   */
  public static TranslatableMessage from(String messageId,
                                         Object... arguments) {
    // The third argument is left empty; the message is identified only by this class, the key and
    // the arguments.
    return new TranslatableMessage(ApexMessages.class, messageId, 
                                   "", 
                                   arguments);
  }
  
  private ApexMessages() {
    m_bundle =
        ResourceBundle.getBundle(BUNDLE_NAME, java.util.Locale.getDefault(),
                                 ApexMessages.class.getClassLoader());
    ;
  }

  protected String getStringImpl(String string) {
    try {
      return m_bundle.getString(string);
    } catch (MissingResourceException e) {
      // The marker stands in for the text, so a missing key shows up visibly in output instead of
      // raising MissingResourceException.
      return '!' + string + '!';
    }
  }

  /** Return an externalized string
   * @param s
   * @return  externalized string value
   */
  public static String getString(String s) {
    return INSTANCE.getStringImpl(s);
  }
  
  /** Return an externalized string
   * @param s
   * @return  externalized string value
   */
  public static String get(String s) {
    return getString(s);
  } 

  protected String formatImpl(String string, Object... arguments) {
    try {
      // MessageFormat fills {0}, {1} and so on from the arguments, and single quotes in the bundle
      // text act as quoting.
      return MessageFormat.format(m_bundle.getString(string), arguments);
    } catch (MissingResourceException e) {
      return '!' + string + '!';
    }
  }

  /** Format an externalized string
   * @param s
   * @param arguments
   * @return  formatted externalized message
   */
  public static String format(String s, Object... arguments) {
    return INSTANCE.formatImpl(s, arguments);
  }
  
  /**
   * A missing key yields the !key! marker, which Integer.valueOf rejects with
   * NumberFormatException.
   */
  public final Integer getIntegerImpl(String string) {
    String s = getStringImpl(string);
    //  if just one character and it is a letter then return char as int
    if (s.length() == 1 && Character.isLetter(s.charAt(0))){
        // For example "A" gives 65, while "7" is not a letter and falls through to parse as 7.
        return new Integer((int)s.charAt(0));
    }
    return Integer.valueOf(s);
  }
  
  /** Return an externalized number
   * @param s
   * @return  the number
   */
  public static Integer getInteger(String s) {
    return INSTANCE.getIntegerImpl(s);
  }
  
  /**
   * Bundle keys for getString, format and from; ModApex passes ModApex_0 and ModApex_1 together
   * with English fallback text.
   */
  public static final String ModApex_5 = "ModApex.5";
public static final String ModApex_4 = "ModApex.4";
public static final String ModApex_3 = "ModApex.3";
public static final String ModApex_2 = "ModApex.2";
public static final String SECURITY_DISABLEDEFAULTEXCLUSIONLIST_DESCRIPTION = "SECURITY_DISABLEDEFAULTEXCLUSIONLIST_DESCRIPTION";
public static final String ModApex_6 = "ModApex.6";
public static final String PROCEDURE_PREPROCESS_DESCRIPTION = "PROCEDURE_PREPROCESS_DESCRIPTION";
public static final String ModApex_1 = "ModApex.1";
public static final String ModApex_0 = "ModApex.0";
public static final String VALIDATION_FUNCTION_DESCRIPTION = "VALIDATION_FUNCTION_DESCRIPTION";
public static final String ICAP_PORT_DESCRIPTION = "ICAP_PORT_DESCRIPTION";
public static final String MAX_ENTRIES_DESCRIPTION = "MAX_ENTRIES_DESCRIPTION";
public static final String SECURITY_MAXENTRIES_DESCRIPTION = "SECURITY_MAXENTRIES_DESCRIPTION";
public static final String ICAP_SERVER_DESCRIPTION = "ICAP_SERVER_DESCRIPTION";
public static final String PROCEDURE_POSTPROCESS_DESCRIPTION = "PROCEDURE_POSTPROCESS_DESCRIPTION";
public static final String SECURITY_REQUESTAUTHENTICATIONFUNCTION_DESCRIPTION = "SECURITY_REQUESTAUTHENTICATIONFUNCTION_DESCRIPTION";
public static final String ICAP_SECURE_PORT_DESCRIPTION = "ICAP_SECURE_PORT_DESCRIPTION";
public static final String VALIDATION_FUNCTION_TYPE_DESCRIPTION = "VALIDATION_FUNCTION_TYPE_DESCRIPTION";
public static final String SECURITY_EXCLUSIONLIST_DESCRIPTION = "SECURITY_EXCLUSIONLIST_DESCRIPTION";
public static final String SECURITY_INCLUSIONLIST_DESCRIPTION = "SECURITY_INCLUSIONLIST_DESCRIPTION";
  
  /**
   * Loads a lookup for the given locale on every call, using the default locale when it is null; a
   * missing bundle throws MissingResourceException here instead of producing a marker.
   */
  public static ResourceBundle getBundle(Locale locale) {
    return ResourceBundle.getBundle(BUNDLE_NAME, 
                                    (locale == null) ? Locale.getDefault() : locale, 
                                    ApexMessages.class.getClassLoader());
  }
    
  /**
   * Returns the bundle cached at class initialization, for the default locale as it was then.
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.m_bundle;
  }
  
}
