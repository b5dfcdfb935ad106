/*
 * Exposes the data source target that something is bound to.
 */
package oracle.dbtools.common.pools;

/**
 * Something bound to a data source target.
 */
public interface HasDataSourceTarget {
	DataSourceTarget target();
}
