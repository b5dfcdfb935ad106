package oracle.dbtools.common.config.db;

/**
 * Lists the data sources that are configured.
 */
public interface DataSourceEnumerator {
    /**
     * @return the pool identifiers of every configured data source
     */
    Iterable<DataSourceIdentifier> dataSourceIdentifiers();
}
