/*
 * Keeps a process-wide registry from connection name to open JDBC connection. addConnection fills
 * it and getConnection reads it. A ConcurrentHashMap lets threads register and look up connections
 * without locking.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the open connection registered under a connection name.
 */
public final class ConnectionResolver {

    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    private ConnectionResolver() {
    }

    /**
     * Registers the connection under the name, replacing any other; a null connection removes the
     * name.
     */
    public static void addConnection(String name, Connection conn) {
        // ConcurrentHashMap rejects null values, so a null connection removes the entry instead of
        // being stored.
        if (conn == null) {
            CONNECTIONS.remove(name);
        } else {
            CONNECTIONS.put(name, conn);
        }
    }

    /**
     * @return the connection registered under the name, or null
     */
    public static Connection getConnection(String name) throws SQLException {
        return getConnection(name, true);
    }

    /**
     * @param name             the connection name
     * @param includeClosed    false to get null for a connection that has been closed
     * @return the connection registered under the name, or null
     */
    public static Connection getConnection(String name, boolean includeClosed) throws SQLException {
        // ConcurrentHashMap also rejects null keys, so a null name returns null before any lookup.
        if (name == null) {
            return null;
        }
        Connection conn = CONNECTIONS.get(name);
        // isClosed is asked only when closed connections are excluded. The entry stays registered
        // either way.
        if (conn != null && !includeClosed && conn.isClosed()) {
            return null;
        }
        return conn;
    }
}
