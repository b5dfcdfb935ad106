/*
 * Interface for a request that exposes its parameters as an immutable multi-map.
 */
package oracle.dbtools.http.servlet;

import oracle.dbtools.common.immutables.ImmutableMultiMap;

/**
 * A request whose parameters are already parsed.
 */
public interface RequestParameters {

	ImmutableMultiMap<String, String> parameters();
}
