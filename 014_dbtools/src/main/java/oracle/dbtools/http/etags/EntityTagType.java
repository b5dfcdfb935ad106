package oracle.dbtools.http.etags;

/**
 * How the entity tag of a resource is computed.
 */
public enum EntityTagType {
	/**
	 * The resource has no entity tag.
	 */
	NONE,
	/**
	 * A hash of the response status, headers and body.
	 */
	HASH,
	/**
	 * A hash computed by the database; If-Match is only checked for POST.
	 */
	HASH_NATIVE,
	/**
	 * The result of a query.
	 */
	QUERY
}
