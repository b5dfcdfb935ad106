/*
 * Looks up the served versioned APIs by name, by request or by base path. From a type's
 * annotations it also works out every path its routes are registered under. versionPath combines
 * the request's parsed URI with its API to give the version prefix relative to the context path.
 */
package oracle.dbtools.http.versioning;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.IntroducedSince;

/**
 * The versioned APIs served.
 */
public interface APIDescriptions {

	/**
	 * The API with the given name, or null.
	 */
	APIDescription api(String name);

	/**
	 * The API the request was dispatched for, or else the one whose base path it falls under, or
	 * null.
	 */
	APIDescription api(HttpServletRequest request);

	/**
	 * The path, relative to the context path, of the version of an API that the request names,
	 * e.g. {@code _/db-api/stable/}, or null when it names none.
	 */
	default String versionPath(HttpServletRequest request) {
		UriRequest uri = UriRequest.uriRequest(request);
		APIDescription api = api(request);
		URI version = api == null ? null : api.versionURI(uri);
		return version == null ? null : uri.getContextPathURI().relativize(version).getPath();
	}

	Set<String> names();

	/**
	 * The enabled APIs by their base paths.
	 */
	Map<String, APIDescription> basePathMap();

	/**
	 * The paths a route of the type is served under. The route of a type that belongs to an API
	 * stands under each version of the API since the one the type was introduced in, and under
	 * its {@code latest/} and {@code stable/}; under none while the API is not enabled.
	 */
	default List<String> paths(Class<?> type, String path) {
		BelongsTo belongsTo = type.getAnnotation(BelongsTo.class);
		if (belongsTo == null) {
			// A type that belongs to no API keeps its path as given, with no prefix added.
			return List.of(path);
		}
		APIDescription api = api(belongsTo.value());
		IntroducedSince since = type.getAnnotation(IntroducedSince.class);
		List<String> paths = new ArrayList<>();
		// An unknown API name leaves the list empty, so the route is served under no path.
		if (api != null) {
			for (APIVersion version : api.versions()) {
				// A version is kept unless it is earlier than the introduced one: with versions 1,
				// 2 and 3 and IntroducedSince 2, versions 2 and 3 are listed.
				if (since == null || !version.isEarlierThan(api.version(since.value()))) {
					// api.path is relative to the context path, so a leading slash is added.
					paths.add("/" + api.path(version.versionNumber(), path));
				}
			}
			// The latest and stable aliases are always added for a known API, whatever
			// IntroducedSince says.
			paths.add("/" + api.path("latest", path));
			paths.add("/" + api.path("stable", path));
		}
		return paths;
	}
}
