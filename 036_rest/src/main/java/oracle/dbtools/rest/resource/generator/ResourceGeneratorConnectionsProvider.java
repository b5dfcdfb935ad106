package oracle.dbtools.rest.resource.generator;

import jakarta.inject.Inject;

import java.sql.Connection;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The connection of the request, as URL mapping hands it to the request's scope, for the resource
 * generators to work with.
 */
@Provides
public class ResourceGeneratorConnectionsProvider implements ResourceGeneratorConnections {

	@Inject
	public ResourceGeneratorConnectionsProvider(Connection conn) {
		this.conn = conn;
	}

	@Override
	public Connection getConnection() {
		return conn;
	}

	private final Connection conn;
}
