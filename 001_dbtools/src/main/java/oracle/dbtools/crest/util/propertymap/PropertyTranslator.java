/*
 * Converts property values between objects and the strings they are stored as.
 */
package oracle.dbtools.crest.util.propertymap;

/**
 * Turns a property value into its stored string form and back.
 */
public interface PropertyTranslator {

	Object translateFromString(String value);

	String translateToString(Object value);
}
