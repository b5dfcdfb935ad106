package oracle.dbtools.rest.resource.jdbc;

/**
 * Makes the builders of JSON resources rendered from JDBC results.
 */
public interface JDBCCollectionResources {

	/**
	 * A builder of a resource rendered from the outbound parameters of a call.
	 */
	JDBCCallableItemResource.Builder callItem();

	/**
	 * A builder of a collection resource, rendered from the rows of a result set.
	 */
	JDBCCollectionResource.Builder collection();

	/**
	 * A builder of an item resource, rendered from the first row of a result set.
	 */
	JDBCItemResource.Builder item();
}
