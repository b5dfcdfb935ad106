/*
 * Pairs a cached principal with an absolute expiry time in milliseconds. The expiry is computed
 * once at build time from the builder's creation time and the seconds left on the token.
 */
package oracle.dbtools.rest.principals.cache;

import java.math.BigDecimal;

import oracle.dbtools.auth.RoleBasedPrincipal;

/**
 * A principal held in the cache, with the time its bearer token expires, when that is known.
 */
class CachedRoleBasedPrincipal {

	private CachedRoleBasedPrincipal(Builder builder) {
		this.principal = builder.principal;
		// Seconds are turned into milliseconds and added to the builder's creation time: 3600
		// seconds from a builder made at time T expire at T plus 3,600,000, and an unknown
		// expiration is stored as -1.
		this.expiresAt = builder.expiration == null ? -1L
				: builder.created + builder.expiration.multiply(BigDecimal.valueOf(1000L)).longValue();
	}

	static Builder builder() {
		return new Builder();
	}

	RoleBasedPrincipal getPrincipal() {
		return principal;
	}

	/**
	 * Whether the time the token expires is known.
	 */
	boolean hasExpiration() {
		return expiresAt >= 0;
	}

	/**
	 * Whether the token has not expired yet.
	 */
	boolean isValid() {
		// Without a known expiry the entry never counts as valid.
		return hasExpiration() && System.currentTimeMillis() < expiresAt;
	}

	private final long expiresAt;
	private final RoleBasedPrincipal principal;

	/**
	 * Builds {@link CachedRoleBasedPrincipal} instances.
	 */
	static class Builder {

		CachedRoleBasedPrincipal build() {
			return new CachedRoleBasedPrincipal(this);
		}

		/**
		 * The seconds left until the token expires, from now; null when unknown.
		 */
		Builder expiration(BigDecimal secondsLeft) {
			this.expiration = secondsLeft;
			return this;
		}

		Builder principal(RoleBasedPrincipal principal) {
			this.principal = principal;
			return this;
		}

		/**
		 * Taken when the builder is made, not when build is called, so time spent between the two
		 * counts against the token.
		 */
		private final long created = System.currentTimeMillis();
		private BigDecimal expiration;
		private RoleBasedPrincipal principal;
	}
}
