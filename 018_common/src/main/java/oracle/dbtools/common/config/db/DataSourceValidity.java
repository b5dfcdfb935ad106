package oracle.dbtools.common.config.db;

import oracle.dbtools.common.functions.MaybeValid;

/**
 * Reports whether the data source an identifier names is present and usable.
 */
public interface DataSourceValidity {
	/**
	 * @param id identifier of the data source
	 * @return the identifier as valid, invalid (with the error) or not present; null when this
	 *         source does not handle the identifier
	 */
	MaybeValid<DataSourceIdentifier> validity(DataSourceIdentifier id);
}
