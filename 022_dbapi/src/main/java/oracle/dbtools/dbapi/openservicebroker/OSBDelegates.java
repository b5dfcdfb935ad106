/*
 * Holds the log and connection source injected for the broker servlet, and builds its provisioning
 * handler on demand.
 */
package oracle.dbtools.dbapi.openservicebroker;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorConnections;

/**
 * What the Open Service Broker servlet hands its work to: the connection of the request, an
 * administrator's of the pool's database, and the handler that provisions.
 */
@Provides
public class OSBDelegates {

	@Inject
	public OSBDelegates(Log log, ResourceGeneratorConnections connection) {
		this.log = log;
		this.connection = connection;
	}

	public ResourceGeneratorConnections connection() {
		return connection;
	}

	/**
	 * Each call returns a new handler bound to the given broker and sharing this log; nothing is
	 * cached.
	 */
	public OpenServiceBrokerHandler handler(AbstractOpenServiceBroker broker) {
		return new OpenServiceBrokerHandler(log, broker);
	}

	private final Log log;
	private final ResourceGeneratorConnections connection;
}
