/*
 * Exposes the named parameter values that running a statement produced.
 */
package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.common.immutables.ImmutableMap;

/**
 * Parameter values produced by running a statement, by name.
 */
public interface ParameterResult {

	ImmutableMap<String, Object> parameters();
}
