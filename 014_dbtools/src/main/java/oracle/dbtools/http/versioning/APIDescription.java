/*
 * Describes one versioned API for routing and documentation: its base path and versions, the
 * routes added to it, the module and privilege paths it covers, and the metadata documents for
 * each version. The request-based methods turn a parsed request URI into absolute URIs for the
 * base path, a version, the catalog or a document.
 */
package oracle.dbtools.http.versioning;

import java.net.URI;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.http.dispatch.PathTemplateMetaData;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.http.servlet.UriRequest;

/**
 * A versioned API: its base path, the versions it is served in, its routes and the documents that
 * describe it.
 */
public interface APIDescription {

	/**
	 * Adds the routes of a resource that belongs to this API.
	 */
	void addRoutes(RoutePatternSet<PathTemplateMetaData> routePatternSet);

	Set<String> adminModulePaths();

	String basePath();

	/**
	 * The absolute URI of the API's base path for the request, or null if the request is not
	 * under it.
	 */
	URI basePathURI(UriRequest request);

	Set<String> cdbOnlyAdminModulePaths();

	APIVersion deprecatedSince();

	APIVersion introducedSince();

	/**
	 * Raw types are suppressed because the SecureConfiguration is used without type arguments.
	 */
	@SuppressWarnings("rawtypes")
	boolean isEnabled(SecureConfiguration conf);

	URI metadataCatalogURI(UriRequest request);

	Set<MetadataDocument> metadataDocuments(APIVersion version);

	URI metadataDocumentURI(UriRequest request, MetadataDocument metadataDocument);

	Set<String> modulePaths();

	String name();

	/**
	 * The path, relative to the context path, of a route of the API under the version.
	 */
	String path(String versionNumber, String path);

	Set<String> privilegePaths();

	APIVersion removedSince();

	/**
	 * The request with the {@code latest} version in its path replaced by the latest version.
	 */
	/**
	 * The newest version of the API, or null when it has none.
	 */
	APIVersion latest();

	UriRequest replaceLatest(UriRequest request);

	Map<RoutePattern, PathTemplateMetaData> routes();

	/**
	 * APIDescriptions.paths passes an IntroducedSince value here and compares the result with each
	 * version.
	 */
	APIVersion version(CharSequence versionNumber);

	/**
	 * The version the request addresses, or null.
	 */
	APIVersion version(UriRequest request);

	Set<APIVersion> versions();

	/**
	 * May return null; APIDescriptions.versionPath treats null as the request naming no version.
	 */
	URI versionURI(UriRequest request);

	URI versionURI(UriRequest request, APIVersion version);
}
