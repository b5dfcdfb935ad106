/*
 * Caches whether the request validation function accepted a procedure for a database user, so
 * repeated requests skip the database call. Its size and expiry come from optional injected
 * settings.
 */
package oracle.dbtools.apex.security;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import oracle.dbtools.apex.ModApexSettings;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The verdicts of the request validation function, by database user and procedure, kept for the
 * configured time so the function is not called for every request.
 */
@Provides
@ApplicationScoped
public class ValidatedProceduresCache {

	private final Cache<String, Boolean> verdicts;

	@Inject
	public ValidatedProceduresCache(@Optional @Named(ModApexSettings.MAX_VALIDATED_PROCEDURES) Integer maximumSize,
			@Optional @Named(ModApexSettings.VALIDATED_PROCEDURES_EXPIRATION) TimeDuration expireAfterWrite,
			@Optional @Named(ModApexSettings.VALIDATED_PROCEDURES_EXPIRE_AFTER_ACCESS) TimeDuration expireAfterAccess) {
		// Holds 2000 entries when no maximum is configured; beyond the maximum, the cache evicts
		// entries.
		Caffeine<Object, Object> cache = Caffeine.newBuilder().maximumSize(maximumSize == null ? 2000 : maximumSize);
		// An expiry that is absent or disabled is not set. With neither expiry set, entries stay
		// until size eviction removes them.
		if (expireAfterWrite != null && expireAfterWrite.enabled()) {
			cache.expireAfterWrite(expireAfterWrite.toMillis(), TimeUnit.MILLISECONDS);
		}
		if (expireAfterAccess != null && expireAfterAccess.enabled()) {
			cache.expireAfterAccess(expireAfterAccess.toMillis(), TimeUnit.MILLISECONDS);
		}
		this.verdicts = cache.build();
	}

	/**
	 * The verdict of the user's procedure, asking the validator when none is kept.
	 */
	public boolean isValid(String user, String procedure, Function<String, Boolean> validator) {
		// Key example: user HR and "Pkg.Run" give "HR/pkg.run"; a null user gives "null/pkg.run".
		// Lower-casing uses the default locale. The validator is called only on a miss and
		// receives the procedure in its original case.
		return verdicts.get(String.valueOf(user) + '/' + procedure.toLowerCase(), key -> validator.apply(procedure));
	}

	public long size() {
		// An estimate, which may count entries that are pending eviction.
		return verdicts.estimatedSize();
	}
}
