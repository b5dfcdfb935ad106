/*
 * Typed get/put contract for configuration stores holding strings, ints and booleans.
 */
package oracle.dbtools.common.config;

public interface IStorage {
	public String getString(String key);
	public void putString(String key, String value);
	public int getInt(String key);
	public void putInt(String key, int value);
	public Boolean getBoolean(String key);
	public void putBoolean(String key, boolean value);	
    /**
     * Answers true for every key unless overridden, so the Storage facades read the store first
     * instead of going straight to their defaults.
     */
    public default boolean contains(String key) {
    	return true;
    }
}
