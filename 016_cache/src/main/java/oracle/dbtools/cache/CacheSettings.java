/*
 * Declares configurable settings for a metadata cache and a JWKS cache, each with a default value
 * and a localized description looked up by key. Every setting is built the same way,
 * setting(default, description).modify().global(true).build(), and is exposed under its @Named
 * key. The class is abstract and holds only static fields, so it carries declarations rather than
 * instances.
 */
package oracle.dbtools.cache;

import static oracle.dbtools.cache.CacheMessages.from;
import static oracle.dbtools.plugin.api.conf.ConfigurationSetting.setting;

import jakarta.inject.Named;

import java.util.concurrent.TimeUnit;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class CacheSettings {
    
    /**
     * Read as seconds by the metadata timeout setting, so that setting defaults to a five-second
     * TimeDuration.
     */
    private static final int DEFAULT_TIMEOUT = 5;
    /**
     * Each setting below is marked modifiable and global through the same builder chain, so a new
     * entry should keep that chain to behave like the others.
     */
    @Named("cache.metadata.enabled")
    private static final ConfigurationSetting _METADATA_CACHE_ENABLED = setting(
    		true,                          
    		from("METADATA_CACHE_ENABLED_DESCRIPTION") //$NON-NLS-1$
    		)
    		.modify()
    		.global(true)
    		.build();
    
    @Named("cache.metadata.timeout")
    private static final ConfigurationSetting _METADATA_CACHE_TIMEOUT = setting(
    		new TimeDuration(DEFAULT_TIMEOUT,TimeUnit.SECONDS),                    
    		from("METADATA_CACHE_TIMEOUT_DESCRIPTION") //$NON-NLS-1$
    		)
    		.modify()
    		.global(true)
    		.build();
    /**
     * The JWKS enabled and expiry defaults come from CacheConfigurations, so changing those
     * constants changes these defaults too.
     */
    @Named("cache.metadata.jwks.enabled")
    private static final ConfigurationSetting _METADATA_JWKS_CACHE_ENABLED = setting(
    		CacheConfigurations.DEFAULT_JWKS_ENABLED,                    
    		from("METADATA_JWKS_CACHE_ENABLED") //$NON-NLS-1$
    		)
    		.modify()
    		.global(true)
    		.build();
    @Named("cache.metadata.jwks.expireAfterAccess")
    private static final ConfigurationSetting _METADATA_JWKS_CACHE_EXPIRE_AFTER_ACCESS = setting(
    		CacheConfigurations.DEFAULT_JWKS_EXPIRE_AFTER_ACCESS,                    
    		from("METADATA_JWKS_CACHE_EXPIRE_AFTER_ACCESS") //$NON-NLS-1$
    		)
    		.modify()
    		.global(true)
    		.build();
    @Named("cache.metadata.jwks.expireAfterWrite")
    private static final ConfigurationSetting _METADATA_JWKS_CACHE_EXPIRE_AFTER_WRITE = setting(
    		CacheConfigurations.DEFAULT_JWKS_EXPIRE_AFTER_WRITE,                    
    		from("METADATA_JWKS_CACHE_EXPIRE_AFTER_WRITE") //$NON-NLS-1$
    		)
    		.modify()
    		.global(true)
    		.build();
    /**
     * Unlike the enabled and expiry settings, the capacity defaults of 10 and 10000 are literals
     * here rather than constants from CacheConfigurations.
     */
    @Named("cache.metadata.jwks.initialCapacity")
    private static final ConfigurationSetting _METADATA_JWKS_CACHE_INITIAL_CAPACITY = setting(
    		10,                    
    		from("METADATA_JWKS_CACHE_INITIAL_CAPACITY") //$NON-NLS-1$
    		)
    		.modify()
    		.global(true)
    		.build();
    @Named("cache.metadata.jwks.maximumSize")
    private static final ConfigurationSetting _METADATA_JWKS_CACHE_MAXIMUM_SIZE = setting(
    		10000,                    
    		from("METADATA_JWKS_CACHE_MAXIMUM_SIZE") //$NON-NLS-1$
    		)
    		.modify()
    		.global(true)
    		.build();
}
