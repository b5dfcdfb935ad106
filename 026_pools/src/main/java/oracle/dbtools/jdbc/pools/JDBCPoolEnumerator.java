/*
 * Gives, for a configuration source, the locators of every pool it knows, for callers to iterate.
 */
package oracle.dbtools.jdbc.pools;

/**
 * Lists the pools a configuration source knows of.
 */
public interface JDBCPoolEnumerator {
	Iterable<JDBCPoolLocator> poolLocators();
}
