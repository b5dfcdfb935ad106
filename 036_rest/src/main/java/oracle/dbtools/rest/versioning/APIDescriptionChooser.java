/*
 * Decides whether a request is one of a versioned API's built-in description requests. canDispatch
 * first picks the API by base path, then compares the request URI with the URIs the API builds for
 * its base path, the named version, the version's metadata catalog and each metadata document, and
 * finally checks whether the path is an ancestor of a route. Every match returns the same
 * built-in-resource score, and anything else cannot be dispatched. The API list is sorted once at
 * construction and only read afterwards.
 */
package oracle.dbtools.rest.versioning;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.dispatch.PriorityDispatchScore;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIVersion;
import oracle.dbtools.http.versioning.MetadataDocument;

/**
 * Tells the requests for the descriptions of versioned APIs: the API's base path (its versions), a
 * version, a version's metadata catalog and its documents, and the paths that are ancestors of the
 * API's routes. The API of a request is the one whose base path it falls under, the longest base
 * path winning.
 */
class APIDescriptionChooser {

	APIDescriptionChooser(Map<String, APIDescription> basePathMap) {
		this.apis = new ArrayList<>(basePathMap.values());
		// Longest base path first, because getAPI takes the first match: a request under both
		// /api/ and /api/v2/ goes to /api/v2/. A null base path counts as length zero and sorts
		// last.
		this.apis.sort(Comparator.comparingInt((APIDescription api) -> api.basePath() == null ? 0 : api.basePath().length())
				.reversed());
	}

	DispatchScore canDispatch(ServletRequest request) {
		// The checks compare HTTP paths, so any other kind of request is turned away.
		if (!(request instanceof HttpServletRequest)) {
			return DispatchScore.CANNOT_DISPATCH;
		}
		HttpServletRequest req = (HttpServletRequest) request;
		APIDescription api = getAPI(req);
		if (api == null) {
			return DispatchScore.CANNOT_DISPATCH;
		}
		UriRequest uri = UriRequest.uriRequest(req);
		// The base path is checked before a version is looked up, since it names no version.
		if (uri.getURI().equals(api.basePathURI(uri))) {
			return SCORE;
		}
		APIVersion ver = getAPIVersion(api, req);
		// Every remaining kind needs the version the path names, so without one none of them can
		// match.
		if (ver != null && (isGetVersionRequest(api, uri, ver) || isGetMetadataCatalogRequest(api, uri, ver)
				|| isGetMetadataDocumentRequest(api, uri, ver) || isAutoAncestorRequest(api, uri, ver))) {
			return SCORE;
		}
		return DispatchScore.CANNOT_DISPATCH;
	}

	/**
	 * The API the request falls under, or null.
	 */
	APIDescription getAPI(HttpServletRequest request) {
		UriRequest uri = UriRequest.uriRequest(request);
		for (APIDescription api : apis) {
			// A non-null base path URI means the request falls under this API.
			if (api.basePathURI(uri) != null) {
				return api;
			}
		}
		return null;
	}

	/**
	 * The version of the API the request names, or null.
	 */
	APIVersion getAPIVersion(APIDescription api, HttpServletRequest request) {
		return api == null ? null : api.version(UriRequest.uriRequest(request));
	}

	/**
	 * Whether the request path is an ancestor of a route of the version: a route continues it.
	 */
	boolean isAutoAncestorRequest(APIDescription api, UriRequest uri, APIVersion ver) {
		URI versionURI = api.versionURI(uri);
		if (versionURI == null) {
			return false;
		}
		String path = uri.getURI().getPath();
		String versionPath = versionURI.getPath();
		// Only a path inside the version that ends with a slash can be an ancestor: with version
		// path /api/v1/, /api/v1/emp/ may qualify but /api/v1/emp cannot.
		if (!path.startsWith(versionPath) || !path.endsWith("/")) {
			return false;
		}
		// the routes stand under the API's base path and their version, relative to the context path
		String relative = uri.getRawPathInfo().substring(1);
		for (RoutePattern route : api.routes().keySet()) {
			String pattern = route.toString();
			if (pattern.startsWith("/")) {
				pattern = pattern.substring(1);
			}
			// A route that starts with the relative path and is strictly longer continues it. With
			// relative path emp/, route emp/:id matches, but route emp/ does not, because it is
			// the path itself rather than an ancestor.
			if (pattern.length() > relative.length() && pattern.startsWith(relative)) {
				return true;
			}
		}
		return false;
	}

	boolean isGetMetadataCatalogRequest(APIDescription api, UriRequest uri, APIVersion ver) {
		return uri.getURI().equals(api.metadataCatalogURI(uri));
	}

	boolean isGetMetadataDocumentRequest(APIDescription api, UriRequest uri, APIVersion ver) {
		// Only the documents the API lists for this version are compared, so a document of another
		// version is not matched here.
		for (MetadataDocument document : api.metadataDocuments(ver)) {
			if (uri.getURI().equals(api.metadataDocumentURI(uri, document))) {
				return true;
			}
		}
		return false;
	}

	boolean isGetVersionRequest(APIDescription api, UriRequest uri, APIVersion ver) {
		return uri.getURI().equals(api.versionURI(uri));
	}

	/**
	 * One score shared by every description request: a built-in resource with priority 0.
	 */
	private static final DispatchScore SCORE = new PriorityDispatchScore(DispatchableResourceType.BUILT_IN_RESOURCE, 0);

	private final List<APIDescription> apis;
}
