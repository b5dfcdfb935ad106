/*
 * Caches the procedures found undeclared per database user and procedure name, in a size-bounded
 * Caffeine cache shared by the application whose entries may expire after a time without access;
 * OWA.execute reads and fills it.
 */
package oracle.dbtools.apex;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.concurrent.TimeUnit;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Remembers, for a while, the procedures found not to be declared for a database user, so that
 * repeated requests for them are answered without a call to the database.
 */
@Provides
@ApplicationScoped
public class OWAProcedures {

	private final Cache<String, Boolean> undeclared;

	@Inject
	public OWAProcedures(@Optional @Named(ModApexSettings.CACHE_MAX_OWA_PROCEDURE) Integer maximumSize,
			@Optional @Named(ModApexSettings.CACHE_EXPIRE_AFTER_ACCESS_PROCEDURE) TimeDuration expireAfterAccess) {
		// Missing settings fall back to the ModApexSettings defaults; when expiry is disabled,
		// entries leave only through size eviction.
		Caffeine<Object, Object> cache = Caffeine.newBuilder()
				.maximumSize(maximumSize == null ? ModApexSettings._DEFAULT_MAX_OWA_PROCEDURE_CACHE : maximumSize);
		TimeDuration expiry = expireAfterAccess == null ? ModApexSettings._DEFAULT_EXPIRE_AFTER_ACCESS_PROCEDURE_CACHE : expireAfterAccess;
		if (expiry.enabled()) {
			cache.expireAfterAccess(expiry.toMillis(), TimeUnit.MILLISECONDS);
		}
		this.undeclared = cache.build();
	}

	public boolean isUndeclared(String user, String procedure) {
		// Only the presence of the key matters; the stored TRUE is never read.
		return undeclared.getIfPresent(key(user, procedure)) != null;
	}

	public void undeclared(String user, String procedure) {
		undeclared.put(key(user, procedure), Boolean.TRUE);
	}

	private static String key(String user, String procedure) {
		// The user is kept as given and the procedure lower-cased, so HR and Pkg.Show give
		// HR/pkg.show; a null part becomes the text null.
		return String.valueOf(user) + '/' + String.valueOf(procedure).toLowerCase();
	}
}
