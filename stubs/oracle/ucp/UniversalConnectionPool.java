// Stand-in for the connection pool library's oracle.ucp.UniversalConnectionPool: a named, running
// pool of physical connections as seen by the pool manager.
package oracle.ucp;

public interface UniversalConnectionPool {
    String getName();

    int getBorrowedConnectionsCount();

    UniversalConnectionPoolStatistics getStatistics();

    /** Closes every physical connection; borrowed ones are closed and can no longer be used. */
    void purge() throws UniversalConnectionPoolException;

    /** Stops the pool: its connections are closed and no more are handed out. */
    void stop() throws UniversalConnectionPoolException;
}
