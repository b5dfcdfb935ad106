package oracle.dbtools.rest.resource;

/**
 * How the rows of a query are shown.
 */
public enum ResourceType {
	/**
	 * As a page of items.
	 */
	COLLECTION,
	/**
	 * As one item, from the first row.
	 */
	ITEM
}
