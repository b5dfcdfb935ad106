/*
 * Loads every META-INF/plugin.json found through the class loader resources at construction and
 * parses each file into an API description. Each description is filed under its name as enabled or
 * disabled, according to the configuration. Later queries by name, by base path or by request
 * consult only the enabled map. For a servlet request, the API recorded in the dispatch score
 * attribute is preferred, with a base path match as the fallback.
 */
package oracle.dbtools.rest.versioning;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.http.dispatch.HasCommonMetaData;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIDescriptions;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.servlet.VersionedPlugin;
import oracle.dbtools.plugin.api.servlet.VersionedPlugins;

/**
 * Access via @Inject
 */
@Provides
@ApplicationScoped
public class StaticAPIDescriptions implements APIDescriptions, VersionedPlugins {

	@Inject
	public StaticAPIDescriptions(SecureConfiguration conf, ClassLoaderResources classLoaderResources) {
		Iterable<Resource> apiDescriptionFiles = classLoaderResources.getAll(API_DESCRIPTION_FILENAME);
		read(apiDescriptionFiles, conf);		
	}
	
	/**
	 * A read failure on any descriptor ends loading with an unrecoverable exception, so one bad
	 * file stops construction.
	 */
	protected void read(Iterable<Resource> apiDescriptionFiles, SecureConfiguration conf) {
		for (Resource apiDescFile : apiDescriptionFiles) {
			try (InputStream in = apiDescFile.inputStream()) {
				APIDescription api = read(conf, in);
				if (null != api) {
					if (api.isEnabled(conf)) {
						add(api, enabled);
					} else {
						add(api, disabled);
					}
				}
			} catch (IOException e) {
				throw UnrecoverableException.unrecoverable(e);
			}			
		}
	}
	
	/*
	 * Add API, first to win for same basePath
	 */
	private void add(APIDescription api,  Map<String, APIDescription> apis) {
		// The first description of a given name wins, and a base path already used by an enabled
		// API is refused. The base path check consults the enabled map even when adding to the
		// disabled one.
		if (apis.containsKey(api.name())) {
			return;
		}
		if (basePathMap().containsKey(api.basePath())) {
			return;
		}
		apis.put(api.name(), api);
	}
	
	private APIDescription read(SecureConfiguration conf, InputStream in) throws IOException {
		return APIDescriptionImpl.read(in);
	}
	
	@Override
	public APIDescription api(String name) {
		return enabled.get(name);
	}
	
	@Override
	public Set<String> names() {
		// Returns the enabled map's live key set view, not a copy.
		return enabled.keySet();
	}
	
	/**
	 * Built anew on each call. If two enabled APIs shared a base path, the later one iterated
	 * would win, which add prevents.
	 */
	@Override
	public Map<String, APIDescription> basePathMap() {
		Map<String, APIDescription> basePathMap = new HashMap<>();
		for (APIDescription api : enabled.values()) {
			basePathMap.put(api.basePath(), api);
		}
		return basePathMap;
	}
	
	/**
	 * Returns null when no API can be matched to the request.
	 */
	public VersionedPlugin versionedPlugin(HttpServletRequest request) {
		APIDescription api = api(request);
		if (null != api) {
			return new RequestBasedVersionedPluginImpl(api, request);
		} else {
			return null;
		}		
	}
	
	@Override
	public APIDescription api(HttpServletRequest request) {
		APIDescription api = null;
		final Object score = request.getAttribute("oracle.dbtools.http.servlet.dispatch.score");
		if (null != score && score instanceof HasCommonMetaData) {
			final HasCommonMetaData scoreMetaData = (HasCommonMetaData) score;
			api = scoreMetaData.common().apiDescription();
		}
		if (null == api) {
			// fall back to an enabled API whose base path matches the request
			for (APIDescription candidate : enabled.values()) {
				// There is no break, so when several enabled APIs match, the last one in the
				// HashMap's iteration order is returned.
				if (null != candidate.basePathURI(UriRequest.uriRequest(request))) {
					api = candidate;
				}
			}
		}
		return api;
	}
	
	private final static String API_DESCRIPTION_FILENAME = "META-INF/plugin.json";
	private final Map<String, APIDescription> enabled = new HashMap<>(); 
	private final Map<String, APIDescription> disabled = new HashMap<>(); 

}
