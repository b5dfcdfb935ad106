package oracle.dbtools.plugin.api.servlet;

/**
 * The plugin API, and its version, that a request is addressed to.
 */
public interface VersionedPlugin {

	/**
	 * The name of the API.
	 */
	String name();

	/**
	 * The version of the API the request addresses.
	 */
	String version();
}
