/*
 * Clears the connections held for one host name.
 */
package oracle.dbtools.url.mapping.db;

public interface StandaloneMongoProvider {
public boolean clearConnections(String hostname);
}
