package oracle.dbtools.plugin.api.http.annotations;

/**
 * Whether the syntax of a request's path is checked before it is dispatched.
 */
public enum PathSyntaxPolicy {
	/**
	 * The path syntax is checked.
	 */
	CHECK,
	/**
	 * The path syntax is not checked.
	 */
	IGNORE
}
