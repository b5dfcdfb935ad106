package oracle.dbtools.url.mapping;

/**
 * What a request mapper looks at to decide whether it maps a request.
 */
public enum MappingCriterion {
	/**
	 * The host the request was sent to.
	 */
	HOST,
	/**
	 * The path below the context path starts with a base path.
	 */
	BASE_PATH,
	/**
	 * The user the request is made for.
	 */
	USER,
	/**
	 * The request is a PL/SQL gateway call.
	 */
	PLSQL_GATEWAY,
	/**
	 * The full URL of the request matches a regular expression.
	 */
	REGEX
}
