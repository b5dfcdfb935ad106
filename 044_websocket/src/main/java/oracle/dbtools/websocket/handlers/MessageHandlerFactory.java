/*
 * Creates a BAASMessageHandler for each websocket session, bound to the QueryRegistrations of the
 * schema named at the end of the request path.
 */
package oracle.dbtools.websocket.handlers;

import jakarta.inject.Inject;

import java.net.URI;

import javax.websocket.Session;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.websocket.baas.BAASMessageHandler;
import oracle.dbtools.websocket.cqn.QueryRegistrations;
import oracle.dbtools.websocket.cqn.SchemaMappings;

@Provides(MessageHandlerFactory.class)
public class MessageHandlerFactory {
	private final Log log;
	private final SchemaMappings schemaCache;
	private final static String CONFIGURATOR_PATH = "baas-realtime/";

	@Inject
    public MessageHandlerFactory(Log log, SchemaMappings schemaCache)  {
		this.schemaCache = schemaCache;
		this.log = log;
	}

	public MessageHandlerBase getHandler(Session session) {
		URI requestUri = session.getRequestURI();
		// the schema name follows the configurator path in the request URI
		String schema = getSchemaString(requestUri.getPath());
		log.fine(requestUri.getPath());
		log.info("Schema: " + schema);
		// Sessions for the same schema share one cached QueryRegistrations.
		QueryRegistrations regs = schemaCache.getActiveQueries(schema);
		return new BAASMessageHandler(session, regs, log);
	}
	
	/**
	 * Returns everything after the first "baas-realtime/"; for "/api/baas-realtime/HR", pos is 5,
	 * adding the length 14 gives 19, and the result is "HR".
	 */
	private static String getSchemaString(String uriPath) {
		int pos = uriPath.indexOf(CONFIGURATOR_PATH);
		return uriPath.substring(pos + CONFIGURATOR_PATH.length());	
	}
	
}
