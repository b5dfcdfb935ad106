package oracle.dbtools.plugin.api.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the plugin API a request is addressed to.
 */
public interface VersionedPlugins {

	/**
	 * The plugin API of the request, or null when it addresses none.
	 */
	VersionedPlugin versionedPlugin(HttpServletRequest request);
}
