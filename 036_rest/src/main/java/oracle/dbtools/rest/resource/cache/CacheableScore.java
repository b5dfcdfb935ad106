package oracle.dbtools.rest.resource.cache;

import javax.servlet.ServletRequest;

import oracle.dbtools.dispatch.Dispatchable;

/**
 * A dispatch score whose dispatcher may be cached, under a key, for later requests.
 */
public interface CacheableScore {

	/**
	 * The key the dispatcher is cached under.
	 */
	Object key();

	/**
	 * The dispatcher to cache.
	 */
	Dispatchable<ServletRequest> value();
}
