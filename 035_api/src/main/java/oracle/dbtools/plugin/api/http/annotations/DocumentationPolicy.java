package oracle.dbtools.plugin.api.http.annotations;

/**
 * Who may see the documentation of a resource.
 */
public enum DocumentationPolicy {
	/**
	 * Anyone may see it.
	 */
	PUBLIC,
	/**
	 * Only users authorized to access the resource may see it.
	 */
	AUTHORIZED,
	/**
	 * The resource is not documented.
	 */
	NONE
}
