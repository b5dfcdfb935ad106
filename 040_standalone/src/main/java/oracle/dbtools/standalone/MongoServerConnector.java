/*
 * Keeps one process-wide wrapper around the Mongo ServerConnector, so static callers can close
 * open Mongo client connections whose database host matches a pattern. create must run first, and
 * later calls to it are ignored. Until then clearMongoConnections returns false. Both static
 * methods lock on the class.
 */
package oracle.dbtools.standalone;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.ml.DatabaseServices;
import oracle.ml.MongoContext;
import oracle.ml.MongoSharedServices;
import oracle.ml.jetty.MongoConnection;

import org.eclipse.jetty.io.Connection;
import org.eclipse.jetty.io.EndPoint;
import org.eclipse.jetty.io.ssl.SslConnection;
import org.eclipse.jetty.server.ServerConnector;

public class MongoServerConnector {

	private final Log log;
	private final ServerConnector mongoServerConnector;
	private static MongoServerConnector instance;

	private MongoServerConnector(Log log, ServerConnector mongoServerConnector) {
		this.log = log;
		this.mongoServerConnector = mongoServerConnector;
	}
	
	/**
	 * targetHost is a regular expression used with String.matches, which needs the whole host to
	 * match. For example, "db1" matches only db1, while "db.*" also matches db2. Returns true if
	 * at least one connection was closed.
	 */
	private boolean clearConnections(String targetHost) {
		boolean cleared = false;
		if (mongoServerConnector != null) {
			for (EndPoint endPoint : mongoServerConnector.getConnectedEndPoints()) {
				MongoConnection mongoConn = unwrapConnection(endPoint);
				if (mongoConn != null) {
					MongoContext mctx = mongoConn.getMongoContext();
					if (mctx != null) {
						MongoSharedServices services = mctx.getSharedServices();
						if (services != null) {
							DatabaseServices mgr = services.getDatabaseServices();
							String host = mgr.getHost();
							if (host.matches(targetHost)) {
								log.fine("MongoServerConnector - clearing connection for host=" + host
										+ " endpoint=" + endPoint);
								mongoConn.close();
								cleared = true;
							}
						}
					}
				}
			}
		}
		log.fine("Clearing Mongo Connections status=" + cleared);
		return cleared;
		
	}
	
	/**
	 * Follows nested SslConnection layers down to the inner connection. Any other connection type
	 * yields null.
	 */
	private MongoConnection unwrapConnection(EndPoint endPoint) {
		Connection conn = endPoint.getConnection();
		while(!(conn instanceof MongoConnection)) {
			if (conn instanceof SslConnection) {
				conn = ((SslConnection)conn).getSslEndPoint().getConnection();
			} else {
				return null;
			}
		}
		return (MongoConnection)conn;
	}


	public static synchronized boolean clearMongoConnections(String hostname) {
		boolean cleared = false;
		if (instance == null) {
			return false;
		}
		cleared = instance.clearConnections(hostname);

		return cleared;
	}
	
	public static synchronized void create(Log log, ServerConnector mongoConnector) {
		if (instance == null) {
			instance = new MongoServerConnector(log, mongoConnector);
		}
	}
}
