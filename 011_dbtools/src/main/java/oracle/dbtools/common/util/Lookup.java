package oracle.dbtools.common.util;

/**
 * Looks up values by key.
 */
public interface Lookup<V> {
	/**
	 * @param key the key
	 * @return the value for the key, or <code>null</code> if there is none
	 */
	V get(Object key);
}
