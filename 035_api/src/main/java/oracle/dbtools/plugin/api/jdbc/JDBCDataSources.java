package oracle.dbtools.plugin.api.jdbc;

/**
 * The data sources of the databases mapped to hosts.
 */
public interface JDBCDataSources {

	/**
	 * The data source of the database mapped to the host, or null when there is none.
	 */
	JDBCDataSource dataSource(String host);

	/**
	 * The data source used when no host mapping applies, or null when there is none.
	 */
	JDBCDataSource defaultDataSource();
}
