/*
 * Holds one JWKState per URL mapping target in an application-wide cache whose settings come from
 * the jwkState cache configuration. The cache is wrapped so that refreshes are limited by the
 * security.jwks.refresh.interval setting. get and refresh both hand the loader to that cache and
 * turn a loader failure into an empty Optional after logging it, so callers never see the loading
 * exception.
 */
package oracle.dbtools.oauth.jwt.common;

import com.google.common.cache.Cache;
import com.google.common.util.concurrent.ExecutionError;
import com.google.common.util.concurrent.UncheckedExecutionException;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Optional;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.cache.RefreshRateControlledCache;
import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

@Provides
@ApplicationScoped
public class JWKStateCache {
	private final RefreshRateControlledCache<URLMappingTargetIdentifier, JWKState> jwkStateCache;
	private final Log log;

	@Inject
	public JWKStateCache(Log log, CacheConfigurations confs,
			@Named("security.jwks.refresh.interval") TimeDuration jwksMinInterval) {
		final Cache<URLMappingTargetIdentifier, JWKState> cache = confs.jwkState().cacheBuilder().build();
		this.jwkStateCache = new RefreshRateControlledCache<>(cache, jwksMinInterval);
		this.log = log;
	}

	public Optional<JWKState> get(URLMappingTargetIdentifier targetIdentifier,
			AbstractJWKStateLoader<?> jwkStateLoader) {
		IllegalArgumentChecker.ifNullThrowIAE(targetIdentifier, jwkStateLoader);
		try {
			// A null from the cache also becomes an empty Optional.
			return Optional.ofNullable(jwkStateCache.get(targetIdentifier, jwkStateLoader));
		} catch (ExecutionException | UncheckedExecutionException | ExecutionError e) {
			log.info(e.getMessage());
			return Optional.empty();
		}
	}

	public Optional<JWKState> refresh(URLMappingTargetIdentifier targetIdentifier,
			AbstractJWKStateLoader<?> jwkStateLoader) {
		IllegalArgumentChecker.ifNullThrowIAE(targetIdentifier, jwkStateLoader);
		try {
			return Optional.ofNullable(jwkStateCache.refresh(targetIdentifier, jwkStateLoader));
		} catch (ExecutionException | UncheckedExecutionException | ExecutionError e) {
			// Unlike get, this logs the whole exception rather than just its message.
			log.info(e);
			return Optional.empty();
		}
	}
}
