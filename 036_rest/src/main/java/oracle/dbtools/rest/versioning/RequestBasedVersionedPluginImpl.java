/*
 * Reports the API name and version of one request to plugins. The request URI is captured at
 * construction, and the version is worked out again on each call.
 */
package oracle.dbtools.rest.versioning;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIVersion;
import oracle.dbtools.plugin.api.servlet.VersionedPlugin;

/**
 * The versioned API a request is for: its name, and the version the request path names, or the
 * latest version of the API when it names none.
 */
class RequestBasedVersionedPluginImpl implements VersionedPlugin {

	RequestBasedVersionedPluginImpl(APIDescription api, HttpServletRequest request) {
		this.api = api;
		this.uri = UriRequest.uriRequest(request);
	}

	@Override
	public String name() {
		return api.name();
	}

	@Override
	public String version() {
		// The version named by the request path comes first, and the latest known version is used
		// only when the path names none.
		APIVersion version = api.version(uri);
		if (version == null) {
			for (APIVersion candidate : api.versions()) {
				// Keeps the candidate that no later one is earlier than: when isEarlierThan puts
				// 1.0 before 2.0 and 1.5 before 2.0, versions 1.0, 2.0 and 1.5 give 2.0. An API
				// with no versions gives null.
				if (version == null || version.isEarlierThan(candidate)) {
					version = candidate;
				}
			}
		}
		return version == null ? null : version.versionNumber();
	}

	@Override
	public String toString() {
		return "VersionedPlugin [name=" + name() + ", version=" + version() + "]";
	}

	private final APIDescription api;
	private final UriRequest uri;
}
