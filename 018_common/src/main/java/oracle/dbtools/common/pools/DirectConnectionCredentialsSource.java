package oracle.dbtools.common.pools;

import oracle.dbtools.common.SecureConfiguration;

public enum DirectConnectionCredentialsSource {

	/**
	 * Use user/password from pool configuration
	 */
	POOL,
	/**
	 * Read user/password from the request
	 */
	REQUEST,
	;
	
	/**
	 * Defaults to POOL when unset; matching ignores case, but an unknown value throws
	 * IllegalArgumentException from valueOf.
	 */
	public static DirectConnectionCredentialsSource from(SecureConfiguration conf) {
		final String value = conf.get(PoolSettings.DIRECT_CONNECTION_CREDENTIALS_SOURCE, POOL.name());
		return valueOf(value.toUpperCase());
	}
	
}
