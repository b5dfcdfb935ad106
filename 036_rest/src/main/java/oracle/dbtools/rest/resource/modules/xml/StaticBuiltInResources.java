/*
 * Decides whether a request targets a built-in resource by treating each static manifest path as a
 * prefix. One leading slash is stripped from the request path, and a trailing star and one leading
 * slash are stripped from each manifest path before they are compared.
 */
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.inject.Inject;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.BuiltInResources;

/**
 * The built-in resources are those under the paths the static manifests list: a request is for one
 * when its path, within the schema, starts with such a path (a trailing {@code *} is ignored).
 */
@Provides
public class StaticBuiltInResources implements BuiltInResources {

	@Inject
	StaticBuiltInResources(StaticManifests manifests) {
		this.manifests = manifests;
	}

	@Override
	public boolean isBuiltInResource(HttpServletRequest request) {
		String path = UriRequest.uriRequest(request).getPathInfo();
		if (path == null) {
			return false;
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		for (String builtIn : manifests.staticResourcePaths()) {
			String prefix = builtIn.endsWith("*") ? builtIn.substring(0, builtIn.length() - 1) : builtIn;
			if (prefix.startsWith("/")) {
				prefix = prefix.substring(1);
			}
			if (!prefix.isEmpty() && path.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private final StaticManifests manifests;
}
