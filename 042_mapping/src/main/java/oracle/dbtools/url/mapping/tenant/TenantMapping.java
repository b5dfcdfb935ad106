/*
 * Defines what a tenant mapping does: it passes a request on to its target and judges whether a
 * failure means it is out of date. Loader is the shape of anything that builds mappings by key;
 * TenantMappings hands its own load method to the cache as one. Exceptions from loading can report
 * a LoaderError through ExceptionTrait.
 */
package oracle.dbtools.url.mapping.tenant;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.identifiers.TenantIdentifier;

/**
 * How the requests of a tenant (a host, or a pool named by a path prefix) are mapped to what
 * serves them.
 */
public interface TenantMapping {

	/**
	 * Why a loader could not load a mapping.
	 */
	enum LoaderError {
		/**
		 * The service holding the mappings could not be reached or failed.
		 */
		UNREACHABLE,
		/**
		 * The service holding the mappings refused the credentials.
		 */
		UNAUTHORIZED,
		/**
		 * The service holding the mappings asks to be called later.
		 */
		UNAVAILABLE,
		/**
		 * Anything else.
		 */
		UNEXPECTED
	}

	/**
	 * Loads the mapping of a key.
	 */
	interface Loader<K, V extends TenantMapping> {

		/**
		 * What a failure to load a mapping tells about its cause.
		 */
		interface ExceptionTrait {
			LoaderError tenantMappingLoadError();

			/**
			 * True when the service holding the mappings failed, rather than the request.
			 */
			default boolean isRemoteServerError() {
				// Only UNREACHABLE counts as a server failure; UNAUTHORIZED, UNAVAILABLE and
				// UNEXPECTED all give false.
				return tenantMappingLoadError() == LoaderError.UNREACHABLE;
			}
		}

		/**
		 * The mapping of the key, or empty if there is none.
		 */
		Optional<V> load(K key) throws IOException;
	}

	/**
	 * Serves the request through the mapping.
	 */
	void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException;

	/**
	 * True if the failure shows that the mapping no longer reflects its target.
	 */
	boolean isStale(RuntimeException e);

	/**
	 * The tenant the mapping serves, if known.
	 */
	default Optional<TenantIdentifier> tenant() {
		// Mappings that do not override this report no tenant.
		return Optional.empty();
	}
}
