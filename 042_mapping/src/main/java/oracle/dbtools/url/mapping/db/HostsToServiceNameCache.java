/*
 * Holds at most one HostsToServiceName mapping in an application-scoped Caffeine cache under the
 * single constant KEY, and builds it from the configuration folder only while the global
 * "mongo.enabled" and "hostServiceName.enabled" settings are both "true". getData checks those
 * settings first and only then asks the cache. The loader builds a fresh mapping. On refresh, the
 * cached instance is reused when the file's last-modified time is unchanged. When the settings are
 * off, or a lookup fails, callers get null.
 */
package oracle.dbtools.url.mapping.db;

import com.github.benmanes.caffeine.cache.CacheLoader;
import com.github.benmanes.caffeine.cache.LoadingCache;

import jakarta.inject.Inject;

import java.io.IOException;
import java.nio.file.Path;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.HostsToServiceName;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides(HostsToServiceNameCache.class)
@ApplicationScoped
public final class HostsToServiceNameCache {

	/**
	 * Every lookup uses KEY, so this cache only ever holds the one mapping object.
	 */
	private final LoadingCache<String, HostsToServiceName> cache;
	private final ConfigurationContext configuationContext;
	private final Log log;
	
	private final static String KEY = "hostsToServiceName";
	private final static String HOSTS_SERVCENAME_ENABLED = "hostServiceName.enabled";
	private final static String MONGO_ENABLED = "mongo.enabled";
	private final static String TRUE = "true";
	@Inject
	public HostsToServiceNameCache(Log log, ConfigurationContext configurationContext,
			CacheConfigurations cacheConfs
	) {
		this.log = log;
		this.configuationContext = configurationContext;
		this.cache = cacheConfs.hostsToServiceName().caffeineCacheBuilder()
				.build(new CacheLoader<String, HostsToServiceName>() {

					@Override
					public HostsToServiceName load(String key) {
						// Returning null tells Caffeine there is no value, so get yields null and
						// nothing is stored; the next call runs this check again.
						if (hostsServiceNameMappingEnabled()) {
							log.fine("load - HostsToServiceName not found in cache. Will create one.");
							HostsToServiceName hostsServiceName = HostsToServiceName.of(log,configFolder());
							return hostsServiceName;
						} else {
							return null;
						}

					}

					@Override
					public HostsToServiceName reload(String key, HostsToServiceName oldValue) {

						if (hostsServiceNameMappingEnabled()) {
							// if the file not modified yet, return oldvalue in cache
							long lastModified = HostsToServiceName.hostsServiceNameLastModified(log,configurationContext.folder());
							if (oldValue != null && oldValue.lastModfiedTime() == lastModified) {
								log.fine("reload - HostsToServiceName file NOT changed. Return oldvalue in cache cachedLastModified="
										+ oldValue.lastModfiedTime());
								return oldValue;
							}
							if (oldValue == null) {
								log.fine("reload - HostsToServiceName does not exist in cache. Will create one");
							} else {
								log.fine("reload - HostsToServiceName file changed lastModified=" + lastModified
										+ " cachedLastModified=" + oldValue.lastModfiedTime());
							}
							HostsToServiceName hostsServiceName = HostsToServiceName.of(log,configurationContext.folder());
							return hostsServiceName;
						} else {
							// A null from reload makes Caffeine drop the entry, so switching the
							// feature off clears the cached mapping at the next refresh.
							return null;
						}
					}
				});
	}
	
	public HostsToServiceName getData() {
			
			// The settings are checked on every call, not just on load, so a cached mapping is
			// hidden as soon as the feature is switched off.
			if (hostsServiceNameMappingEnabled()) {
				try {
					return cache.get(KEY);
				} catch (Exception e) {
					log.info("Cannot get the HostsToServiceName - Reason: "+e.getLocalizedMessage());
					return null;
				}
			}
			else
				return null;
	}

	 public boolean hostsServiceNameMappingEnabled() {
		try {
			SecureConfiguration globals = this.configuationContext.globalSettings();
			// Both flags must equal the exact string "true"; any other value, including "TRUE",
			// disables the mapping, and comparing from the constant side also copes with a null
			// value.
			if (TRUE.equals(globals.get(MONGO_ENABLED)) && TRUE.equals(globals.get(HOSTS_SERVCENAME_ENABLED))) {
				return true;
			}
			return false;
		} catch (IOException e) {
			this.log.info("Error occurred getting the global settings. Reason - "+e.getLocalizedMessage());
			return false;
		}
	}

	private Path configFolder() {
		return configuationContext.folder();
	}

}
