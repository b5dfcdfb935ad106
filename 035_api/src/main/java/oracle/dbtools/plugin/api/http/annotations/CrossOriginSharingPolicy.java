package oracle.dbtools.plugin.api.http.annotations;

/**
 * Whether a resource may be accessed from other origins.
 */
public enum CrossOriginSharingPolicy {
	/**
	 * Cross origin requests are allowed.
	 */
	ALLOW,
	/**
	 * Cross origin requests are denied.
	 */
	DENY,
	/**
	 * The policy of the enclosing resource applies.
	 */
	INHERIT
}
