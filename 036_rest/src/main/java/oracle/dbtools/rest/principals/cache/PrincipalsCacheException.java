/*
 * Reports why a bearer token lookup failed, as one of two causes held in a private enum. Callers
 * build it only through the two package factories and test the cause with the two public
 * predicates, never seeing the enum itself.
 */
package oracle.dbtools.rest.principals.cache;

/**
 * A bearer token that cannot be resolved to a principal: its client is no longer approved, or the
 * service is not available. Unchecked, so it can leave a cache loader, wrapped by the cache.
 */
public class PrincipalsCacheException extends RuntimeException {

	/**
	 * Private, so every instance carries one of the two causes and error is never null; exactly
	 * one predicate is true.
	 */
	private PrincipalsCacheException(Error error) {
		this.error = error;
	}

	static PrincipalsCacheException invalidClient() {
		return new PrincipalsCacheException(Error.INVALID_CLIENT);
	}

	static PrincipalsCacheException serviceUnavailable() {
		return new PrincipalsCacheException(Error.SERVICE_UNAVAILABLE);
	}

	public boolean isInvalidClient() {
		return error == Error.INVALID_CLIENT;
	}

	public boolean isServiceUnavailable() {
		return error == Error.SERVICE_UNAVAILABLE;
	}

	private enum Error {
		INVALID_CLIENT, SERVICE_UNAVAILABLE
	}

	private final Error error;
	private static final long serialVersionUID = 1L;
}
