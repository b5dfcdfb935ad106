// Stand-in for the connection pool library's oracle.ucp.UniversalConnectionPoolStatistics: counts
// of the connections a pool holds.
package oracle.ucp;

public interface UniversalConnectionPoolStatistics {
    int getBorrowedConnectionsCount();

    int getAvailableConnectionsCount();

    int getTotalConnectionsCount();
}
