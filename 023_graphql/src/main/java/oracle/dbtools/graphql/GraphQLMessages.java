/*
 * Resolves GraphQL message keys against the GraphQLMessages resource bundle, and builds
 * TranslatableMessage objects that carry a key and its arguments. The bundle is loaded once for
 * the default locale into a single shared instance, and the static getters delegate to it. A key
 * that is absent from the bundle yields the key wrapped in exclamation marks rather than an
 * exception.
 */
package oracle.dbtools.graphql;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class GraphQLMessages {
	public static final String GRAPHQL_CACHE_EXPIRE_AFTER_WRITE = "GRAPHQL_CACHE_EXPIRE_AFTER_WRITE";
	public static final String INCORRECT_BUNDLE_PACKAGING = "INCORRECT_BUNDLE_PACKAGING";
	public static final String GRAAL_NOT_AVAILABLE = "GRAAL_NOT_AVAILABLE";
	public static final String MISSING_JS_OBJECT = "MISSING_JS_OBJECT";
	public static final String GraphQLEngineBundleNotFound = "GraphQLEngineBundleNotFound";
	public static final String GRAPHQL_MAX_NESTING_DEPTH_DESCRIPTION = "GRAPHQL_MAX_NESTING_DEPTH_DESCRIPTION";
	public static final String GRAPHQL_CACHE_EXPIRE_AFTER_ACCESS = "GRAPHQL_CACHE_EXPIRE_AFTER_ACCESS";
	public static final String ForbiddenRESTEnabledObject = "ForbiddenRESTEnabledObject";
	public static final String NotFoundRESTEnabledObject = "NotFoundRESTEnabledObject";
	public static final String NotRunningOnGraalVM = "NotRunningOnGraalVM";
	public static final String GRAPHQL_CONFIGURATION_LEVEL_DESCRIPTION = "GRAPHQL_CONFIGURATION_LEVEL_DESCRIPTION";

	/**
	 * The bundle is looked up through this class's own class loader, so the bundle files must be
	 * visible on that loader's classpath.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.graphql.GraphQLMessages";
    /**
     * Created during class initialisation, so a MissingResourceException from getBundle surfaces
     * as a failure the first time this class is used.
     */
    private static final GraphQLMessages INSTANCE = new GraphQLMessages();
 

    private final ResourceBundle m_bundle;

    private GraphQLMessages() {
        m_bundle = ResourceBundle.getBundle(
            BUNDLE_NAME, Locale.getDefault(), 
            GraphQLMessages.class.getClassLoader());
    }
    

    public static TranslatableMessage from(String messageId) {
        return from(messageId, new Object[0]);
    }
    public static TranslatableMessage from(String messageId, Object... arguments) {
        return new TranslatableMessage(GraphQLMessages.class, messageId, "", arguments);
    }        

    protected String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        }
        catch (MissingResourceException e) {
            // Makes the missing key visible in the text, e.g. key FOO gives "!FOO!".
            return "!" + key + "!";
        }
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
        return getString(key);
    }

    protected String formatImpl(String key, Object... arguments) {
        try {
            // MessageFormat replaces {0}, {1} and so on with the arguments in order; for a missing
            // key the arguments are ignored.
            return MessageFormat.format(m_bundle.getString(key), arguments);
        }
        catch (MissingResourceException e) {
            return "!" + key + "!";
        }
    }
    
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
    
    public final Integer getIntegerImpl(String key) {
    	String s = getStringImpl(key);
    	// A single letter is returned as its character code, e.g. "A" gives 65; any other text
    	// must be a decimal integer, or Integer.valueOf throws NumberFormatException, which also
    	// happens for the "!key!" text of a missing key.
    	if(s.length()==1 && Character.isLetter(s.charAt(0))) {
    		return new Integer(s.charAt(0));
    	}
    	return Integer.valueOf(s);
    }
    
    public static Integer getInteger(String key) {
    	return INSTANCE.getIntegerImpl(key);
    }
    
    /**
     * Looks up a bundle for the given locale, using the default locale for null, whereas
     * getBundle() returns the default-locale bundle loaded when the class was initialised.
     */
    public static ResourceBundle getBundle(Locale locale) {
    	return ResourceBundle.getBundle(
                BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, 
                GraphQLMessages.class.getClassLoader());
    }
    public static ResourceBundle getBundle() {
    	return INSTANCE.m_bundle;
    }
}
