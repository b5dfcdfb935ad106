package oracle.dbtools.rest;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Resolves message keys against the RestServicesMessages resource bundle; the key constants below
 * name entries in that bundle.
 */
public class RestServicesMessages {
  public static final String DESCRIP_FEATURE_PREDISPATCH_TASKS = "DESCRIP_FEATURE_PREDISPATCH_TASKS";
  public static final String DESCRIP_REST_PREHOOK = "DESCRIP_REST_PREHOOK";
  public static final String DESCRIP_PUBLIC_PROPERTIES_URL = "DESCRIP_PUBLIC_PROPERTIES_URL";
  public static final String DESCRIP_OWA_TRACE_SQL = "DESCRIP_OWA_TRACE_SQL";
  public static final String INVALID_REQUEST_PARAMETER_VALUE = "INVALID_REQUEST_PARAMETER_VALUE";
  public static final String DESCRIP_MAX_ITEMS_PER_PAGE = "DESCRIP_MAX_ITEMS_PER_PAGE";
  public static final String DESCRIP_STATIC_XML_MODULES_ENABLED = "DESCRIP_STATIC_XML_MODULES_ENABLED";
  public static final String EmptyPayload = "EmptyPayload";
  public static final String INVALID_ETAG_HEADER_FORMAT = "INVALID_ETAG_HEADER_FORMAT";
  public static final String InvalidFormatException = "InvalidFormatException";
  private static final String BUNDLE_NAME = "oracle.dbtools.rest.RestServicesMessages"; //$NON-NLS-1$
  private static final RestServicesMessages INSTANCE = new RestServicesMessages();
  /**
   * Loaded once per instance, for the default locale at class initialisation; later changes to the
   * default locale are not reflected here, use getBundle(Locale) for that.
   */
  private final ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), RestServicesMessages.class.getClassLoader()); 

  private RestServicesMessages() {

  }

  /**
   * Create a TranslatableMessage for messageKey in this resource bundle with no
   * message arguments.
   * 
   * @param messageId The message key.
   * @return The TranslatableMessage representing this message instance.
   */
  public static TranslatableMessage from(String messageId) {
    return from(messageId, new Object[0]);
  }

  /**
   * Create a TranslatableMessage for messageKey in this resource bundle.
   * 
   * @param messageId The message key.
   * @param arguments The message arguments.
   * @return The TranslatableMessage representing this message instance.
   */
  public static TranslatableMessage from(String messageId, Object... arguments) {
    // The empty string is passed through as-is to TranslatableMessage alongside the bundle class
    // and key.
    return(new TranslatableMessage(RestServicesMessages.class, messageId, "", arguments));
  }
  
  /**
   * A key absent from the bundle yields the key wrapped in exclamation marks, e.g. "!Foo!", rather
   * than an exception, so missing translations show up visibly in output.
   */
  protected String getStringImpl(String key) {
    try {
      return m_bundle.getString(key);
    }
    catch (MissingResourceException e) {
      return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }
  }
  
  public static String getString(String key) {
      return INSTANCE.getStringImpl(key);
  }

  public static String get(String key) {
      return getString(key);
  }
  
  /**
   * Arguments are substituted with MessageFormat, so a literal apostrophe in the bundle text must
   * be doubled; a missing key gives "!key!" exactly as getStringImpl does.
   */
  protected String formatImpl(String key, Object ... arguments) {
      try {
          return MessageFormat.format(m_bundle.getString(key), arguments);
        }
        catch (MissingResourceException e) {
          return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        }
  }

  public static String format(String key, Object ... arguments) {
      return INSTANCE.formatImpl(key, arguments);
  }
  
  /**
   * A single-letter value is returned as its character code, so "A" gives 65; any other value is
   * parsed as a decimal integer and throws NumberFormatException if it is not one, including the
   * "!key!" text of a missing key.
   */
  public final Integer getIntegerImpl( String key ){
      String s = getStringImpl(key);
      
      if(s.length() == 1 && Character.isLetter(s.charAt(0))){
          return new Integer(s.charAt(0));
      } 
      else{
          return Integer.valueOf(s);    
      }
  }
  
  public static Integer getInteger( String key ){
      return INSTANCE.getIntegerImpl(key);
  }

  /**
   * A null locale falls back to the default locale; unlike getBundle() this looks the bundle up on
   * every call.
   */
  public static ResourceBundle getBundle( Locale locale ){
      return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, RestServicesMessages.class.getClassLoader()); 
  }
  
  /**
   * Returns the bundle loaded for the default locale.
   * 
   * @return the default-locale resource bundle
   */
  public static ResourceBundle getBundle(){
      return INSTANCE.m_bundle;
  }
}
