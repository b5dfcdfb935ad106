/*
 * An injectable service with only a public @Inject constructor, so the injector can create and
 * register it.
 */
package oracle.dbtools.json.jdbc;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The JSON rendering of JDBC result sets, registered as a service by the JDBC module. It has no
 * members of its own yet: result set columns are read by
 * <code>oracle.dbtools.rest.resource.jdbc.ResultSets</code>.
 */
@Provides
public class ResultSets {

	@Inject
	public ResultSets() {
	}
}
