/*
 * Reads and writes string properties by name, and clears them all at once.
 */
package oracle.dbtools.crest.util.propertymap;

/**
 * An object that keeps free-form named properties as strings.
 */
public interface PropertyMap {

	String getProperty(String name);

	void setProperty(String name, String value);

	/**
	 * Removes all the properties.
	 */
	void clearProperties();
}
