/*
 * Describes one versioned REST API that is loaded from a JSON descriptor, and maps requests onto
 * its versions and URIs. Jackson builds each instance through the private creator. The creator
 * resolves the introduced and removed version numbers against the shared StaticAPIVersions
 * registry and fills the sorted set of versions the API is active for. Every request-facing method
 * starts from basePathURI, which tells whether a request falls under this API. versionURI, version
 * and replaceLatest then match the path after the base path against version numbers or the latest/
 * and stable/ aliases. Routes are collected later through addRoutes and handed out as copies.
 */
package oracle.dbtools.rest.versioning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.dispatch.PathTemplateMetaData;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIVersion;
import oracle.dbtools.http.versioning.MetadataDocument;
import oracle.dbtools.http.versioning.MetadataDocumentImpl;

public class APIDescriptionImpl implements APIDescription {
	
	/**
	 * Missing set properties become empty TreeSets, so the set getters never return null. A
	 * version number the registry does not know resolves to null. An unknown removedSince means
	 * the API is never removed, while an unknown or absent introducedSince leaves versions empty.
	 */
	@JsonCreator
	private APIDescriptionImpl(
			@JsonProperty("enablePropertyName") String enablePropertyName,
			@JsonProperty("basePath") String basePath,
			@JsonProperty("name") String name,
			@JsonProperty("introducedSince") String introducedSinceVersionNumber,
			@JsonProperty("removedSince") String removedSinceVersionNumber,
			@JsonProperty("api-catalog") APICatalog apiCatalog,
			@JsonProperty("modules") Set<String> modulePaths,
			@JsonProperty("administratorModules") Set<String> adminModulePaths,
			@JsonProperty("cdbOnlyAdministratorModules") Set<String> cdbOnlyAdminModulePaths,
			@JsonProperty("privileges") Set<String> privilegePaths) {
		this.enablePropertyName = enablePropertyName;
		// Only one leading slash is stripped, so basePathURI can compare the base path with path
		// info whose own leading slash is removed the same way.
		this.basePath = null != basePath && basePath.startsWith("/") ? basePath.substring(1) : basePath;
		this.name = name;
		introducedSince = StaticAPIVersions.instance().version(introducedSinceVersionNumber);
		removedSince = StaticAPIVersions.instance().version(removedSinceVersionNumber);
		this.apiCatalog = apiCatalog;
		this.adminModulePaths = null == adminModulePaths ? new TreeSet<>() : adminModulePaths;
		this.cdbOnlyAdminModulePaths = null == cdbOnlyAdminModulePaths ? new TreeSet<>() : cdbOnlyAdminModulePaths;
		this.modulePaths = null == modulePaths ? new TreeSet<>() : modulePaths;
		this.privilegePaths = null == privilegePaths ? new TreeSet<>() : privilegePaths;
		this.versions = new TreeSet<APIVersion>();
		// isActiveFor compares against introducedSince, so the version scan runs only once that
		// version has been resolved.
		if (null != introducedSince) {
			for (APIVersion ver : StaticAPIVersions.instance().versions()) {
				if (isActiveFor(ver)) {
					this.versions.add(ver);
				}
			}
		}
	}
	
	/**
	 * Entries are merged into the existing routes, and a pattern that is already present has its
	 * metadata replaced by the later call.
	 */
	@Override
	public void addRoutes(RoutePatternSet<PathTemplateMetaData> routePatternSet) {
		for (Map.Entry<RoutePattern, PathTemplateMetaData> entry : routePatternSet.entries()) {
			this.routes.put(entry.getKey(),  entry.getValue());
		}
	}

	@Override
	public Set<String> adminModulePaths() {
		return adminModulePaths;
	}

	@Override
	public String basePath() {
		return basePath;
	}
	
	/**
	 * Returns null for a null request, a request without path info, or a path that does not start
	 * with the base path. The match is a plain string prefix: with base path 'myapi/' and path
	 * info '/myapi/25.4.0/x', the result is the context path URI resolved with 'myapi/'.
	 */
	@Override
	public URI basePathURI(UriRequest request) {
		if (null != request && null != request.getPathInfo()) {
			String pathInfo = request.getPathInfo();
			if (pathInfo.startsWith("/")) {
				pathInfo = pathInfo.substring(1);
			}
			if (pathInfo.startsWith(basePath())) {
				return request.getContextPathURI().resolve(basePath());
			}

		}
		return null;
	}
	
	@Override
	public Set<String> cdbOnlyAdminModulePaths() {
		return cdbOnlyAdminModulePaths;
	}
	
	@Override
	public APIVersion deprecatedSince() {
		return null;
	}
	
	@Override
	public APIVersion introducedSince() {
		return introducedSince;
	}
	
	/**
	 * An API without an enable property is always enabled. Otherwise the named configuration value
	 * is converted to Boolean, and an unset value counts as false.
	 */
	@Override
	public boolean isEnabled(SecureConfiguration conf) {
		if (enablePropertyName == null) {
			return true;
		} else {
			return PrimitiveTypes.valueOf(conf.get(enablePropertyName, "false") , Boolean.class);
		}
	}
	
	@Override
	public URI metadataCatalogURI(UriRequest request) {
		URI versionURI = versionURI(request);
		if (null != versionURI) {
			return versionURI.resolve("metadata-catalog/");
		} else {
			return null;
		}
	}

	/**
	 * Keeps, for each document name, the catalog entry that applies to the given version and was
	 * introduced most recently, and is empty when the API is inactive for version or has no
	 * catalog. An entry is skipped if its introduced number is unknown or later than version, or
	 * if its removed number has been reached. For example, at 25.4.0, two entries of one name
	 * introduced at 24.1.0 and 25.3.0 end with the 25.3.0 entry in either order.
	 */
	@Override
	public Set<MetadataDocument> metadataDocuments(APIVersion version) {
		HashMap<String, MetadataDocument> documents = new HashMap<>();
		if (isActiveFor(version) && null != apiCatalog) {
			for (APICatalogDocument doc : apiCatalog.documents()) {
				APIVersion docIntroducedSince = StaticAPIVersions.instance().version(doc.introducedSinceVersionNumber());
				if (null == docIntroducedSince || version.isEarlierThan(docIntroducedSince)) {
					continue;
				}
				APIVersion docRemovedSince = StaticAPIVersions.instance().version(doc.removedSinceVersionNumber());
				if ((null != docRemovedSince && !version.isEarlierThan(docRemovedSince)) || 
						(documents.containsKey(doc.name()) &&
						 docIntroducedSince.isEarlierThan(documents.get(doc.name()).introducedSince()))) {
					continue;
				}
				documents.put(doc.name(), MetadataDocumentImpl.builder().name(doc.name())
																.alias(doc.alias())
																.introducedSince(docIntroducedSince)
																.mediaType(doc.mediaType())
																.path(doc.path())
																.build());
			}
		}
		return new HashSet<MetadataDocument>(documents.values());
	}

	@Override
	public URI metadataDocumentURI(UriRequest request, MetadataDocument metadataDocument) {
		URI metadataCatalogURI = metadataCatalogURI(request);
		if (null != metadataCatalogURI) {
			return metadataCatalogURI.resolve(metadataDocument.alias());
		} else {
			return null;
		}
	}

	@Override
	public Set<String> modulePaths() {
		return modulePaths;
	}

	@Override
	public String name() {
		return name;
	}

	/**
	 * Versioned path within the plug-in. Resolves the given path against the
	 * base path and the version number, so that the result includes the version
	 * number portion of the URL.
	 */
	@Override
	public String path(String versionNumber, String path) {
		// Without a version number the path is returned unchanged. URI.resolve appends to the base
		// path only when it ends with '/'; otherwise it replaces the last segment. With base path
		// 'myapi/', version '25.4.0' and path '/foo', the result is 'myapi/25.4.0/foo'.
		if (null == versionNumber) {
			return path;
		} else {
			String pathWithoutLeadingSlash = path.startsWith("/") ? path.substring(1) : path;
			String versionNumberWithTrailingSlash = versionNumber.endsWith("/") ? versionNumber : versionNumber + "/";
			return URI.create(basePath()).resolve(versionNumberWithTrailingSlash).resolve(pathWithoutLeadingSlash)
					.getPath();
		}
	}

	@Override
	public Set<String> privilegePaths() {
		return privilegePaths;
	}
	
	@Override
	public APIVersion removedSince() {
		return removedSince;
	}
	
	/*
	 * If the request is of the <api>/latest/ or <api>/stable/ form, rewrite
	 * its path info to the corresponding path of the latest version.
	 */
	@Override
	public APIVersion latest() {
		// versions holds this API's versions in ascending order, so the last is the newest.
		return versions.isEmpty() ? null : versions.last();
	}

	@Override
	public UriRequest replaceLatest(UriRequest request) {
		// The rewrite targets the newest version in the StaticAPIVersions registry, not this API's
		// own latest. Requests outside the base path or not under the aliases are returned as they
		// are.
		URI basePathURI = basePathURI(request);
		if ((null != basePathURI) &&
			(request.getURI().toString().startsWith(basePathURI.resolve("latest/").toString())
		  || request.getURI().toString().startsWith(basePathURI.resolve("stable/").toString()))) {
			/* This is the /ords/<api>/latest/ or /ords/<api>/stable/ case */
			int subsPathLen = basePath.length() + 8;
			// The cut prefix is one slash, then basePath, then 'latest/' or 'stable/' (both seven
			// characters), hence the 8. With base path 'myapi/', '/myapi/latest/foo' loses its
			// first 14 characters, leaving 'foo', which becomes 'myapi/25.4.0/foo' when 25.4.0 is
			// the registry's latest.
			String newPathInfo = "/" + path(StaticAPIVersions.instance().latest().versionNumber(),
					request.getRawPathInfo().substring(subsPathLen));
			return request.modify().pathInfo(newPathInfo).build();
		} else {
			return request;
		}
	}

	/**
	 * A new map is returned on each call, so callers cannot change the stored routes.
	 */
	@Override
	public Map<RoutePattern, PathTemplateMetaData> routes() {
		Map<RoutePattern, PathTemplateMetaData> routesCopy = new HashMap<>();
		routesCopy.putAll(this.routes);
		return routesCopy;
	}

	@Override
	public APIVersion version(CharSequence versionNumber) {
		return StaticAPIVersions.instance().version(versionNumber);
	}
	
	/**
	 * Requests under latest/ or stable/ are first rewritten to the registry's latest version so
	 * that they match a real version number. Only the newest versions from versions() are tried,
	 * at most eight and newest first, so an older version number yields null.
	 */
	@Override
	public APIVersion version(UriRequest request) {
		URI basePathURI = basePathURI(request);
		if (null != basePathURI) {
			URI requestURI = replaceLatest(request).getURI();
			for (APIVersion ver : versions()) {
				URI versionURI = basePathURI.resolve(ver.versionNumber() + "/");
				if (requestURI.getPath().startsWith(versionURI.getPath())) {
					return ver;
				}
			}
		}
		return null;
	}

	/**
	 * Walks the ascending set in reverse and keeps the first eight, so the result is newest first
	 * and capped. An API active for ten versions reports only its eight newest, and the
	 * LinkedHashSet keeps that order.
	 */
	@Override
	public Set<APIVersion> versions() {
		Set<APIVersion> copyVersions = new LinkedHashSet<>();
		for (APIVersion ver : versions.descendingSet()) {
			if (copyVersions.size() < 8) {
				copyVersions.add(ver);
			}
		}
		return copyVersions;
	}
	
	/**
	 * Returns the URI of the version segment the request is under, or null. The latest/ and
	 * stable/ aliases are accepted only when this API's newest version is also the registry's
	 * newest, so an API whose last version was removed gets no alias URI.
	 */
	@Override
	public URI versionURI(UriRequest request) {
		URI basePathURI = basePathURI(request);
		if (null != basePathURI) {
			for (APIVersion ver : versions()) {
					URI versionURI = basePathURI.resolve(ver.versionNumber() + "/");
					if (request.getURI().getPath().startsWith(versionURI.getPath())) {
						return versionURI;
					}				
			}
			//Request could be under latest/ or stable/
			if (StaticAPIVersions.instance().latest().equals(latest())) {
				// this the latest
				URI latestURI = basePathURI.resolve("latest/");
				if (request.getURI().getPath().startsWith(latestURI.getPath())) {
					return latestURI;
				}
				// this is the stable
				URI stableURI = basePathURI.resolve("stable/");
				if (request.getURI().getPath().startsWith(stableURI.getPath())) {
					return stableURI;
				}
			}
		}
		return null;
	}
	
	/**
	 * Unlike the request-based form, this builds the URI for any version the API is active for,
	 * even one outside the eight that versions() returns. It still returns null when the request
	 * is not under the base path.
	 */
	@Override
	public URI versionURI(UriRequest request, APIVersion version) {
		URI basePathURI = basePathURI(request);
		if ((null != basePathURI) && isActiveFor(version)) {
			return basePathURI.resolve(version.versionNumber() + "/");
		}
		return null;
	}
	
	/**
	 * Active means at or after introducedSince and, when removedSince is set, strictly before it.
	 * For example, an API introduced at 24.1.0 and removed at 25.1.0 covers 24.1.0 through 24.4.0.
	 * ver must not be null.
	 */
	protected boolean isActiveFor(APIVersion ver) {
		boolean isActive = false;
		if (!ver.isEarlierThan(introducedSince)) {
			if (removedSince == null || ver.isEarlierThan(removedSince)) {
				isActive = true;
			}
		}
		return isActive;
	}
	
	protected static APIDescription read(InputStream in) throws IOException {
		return mapper().readValue(in, APIDescriptionImpl.class);
	}
	
	/**
	 * A new mapper is built for each read and configured to ignore JSON properties that have no
	 * matching creator parameter.
	 */
	private static ObjectMapper mapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		return mapper;
	}

	private final Set<String> adminModulePaths;
	private final String basePath;
	private final Set<String> cdbOnlyAdminModulePaths;
	private final String name;
	private final String enablePropertyName;
	private final APIVersion introducedSince;
	private final APIVersion removedSince;
	private final APICatalog apiCatalog;
	private final Set<String> modulePaths;
	private final Set<String> privilegePaths;
	/**
	 * Filled only through addRoutes; the map itself stays mutable even though the reference is
	 * final.
	 */
	private final Map<RoutePattern, PathTemplateMetaData> routes  = new HashMap<>();
	/**
	 * Kept in ascending order, which latest() and versions() depend on.
	 */
	private final TreeSet<APIVersion> versions;
	
}
