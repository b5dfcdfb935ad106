/*
 * UCP labeling callback that compares three connection labels (container, proxied schema and
 * cleanup mode) and brings a borrowed connection to the requested set. The pool calls cost to rank
 * candidate connections, then configure on the one it chooses. configure reads the connection's
 * own labels, switches the container with retries, closes any old proxy session and opens the new
 * one after a blacklist check, then records the cleanup label. Each failure is thrown as a
 * ConnectionLabelingException naming its phase.
 */
package oracle.dbtools.common.ucp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import oracle.dbtools.common.concurrent.RetryStrategy;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;
import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.jdbc.LabelableConnection;

/**
 * Tells the pool how costly it is to turn a pooled connection into one with the labels a borrower
 * asks for (its container, the schema it proxies to, its cleanup mode), and makes the change.
 */
final class LabelingCallback implements ConnectionLabelingCallback {
	private final Log log;
	private final Connections connections;
	private final RetryStrategy retries;
	/**
	 * May be null, meaning no schema is refused. Entries are compared with the schema upper-cased
	 * in Locale.ROOT, so they must be stored upper-case.
	 */
	private final Set<String> schemaBlacklist;

	LabelingCallback(Log log, Connections connections, RetryStrategy retries, Set<String> schemaBlacklist) {
		this.log = log;
		this.connections = connections;
		this.retries = retries;
		this.schemaBlacklist = schemaBlacklist;
	}

	/**
	 * @return 0 when the labels match, otherwise the sum of the costs of the changes needed
	 */
	@Override
	public int cost(Properties requestedLabels, Properties currentLabels) {
		// Each differing label adds its own cost. A label absent on one side but present on the
		// other counts as differing, while a label absent on both counts as equal. Example: if
		// only the container and cleanup labels differ, the cost is CONTAINER_SWITCH_COST plus
		// CLEANUP_MODE_COST.
		int cost = 0;
		if (differ(requestedLabels, currentLabels, Connections.CONTAINER_LABEL)) {
			cost += Connections.CONTAINER_SWITCH_COST;
		}
		if (differ(requestedLabels, currentLabels, Connections.SCHEMA_LABEL)) {
			cost += Connections.PROXY_CONNECT_COST;
		}
		if (differ(requestedLabels, currentLabels, Connections.CLEANUP_LABEL)) {
			cost += Connections.CLEANUP_MODE_COST;
		}
		return cost;
	}

	/**
	 * Switches the container, ends a proxy session to another schema and opens one to the requested
	 * schema, and records the cleanup mode.
	 *
	 * @throws ConnectionLabelingException if a step fails
	 */
	@Override
	public boolean configure(Properties requestedLabels, Object connection) {
		Connection conn = (Connection) connection;
		// Labels are read from the connection itself. When it is not labelable or reading fails,
		// an empty set is used, so every requested label is applied afresh.
		Properties current = currentLabels(conn);
		String container = label(requestedLabels, Connections.CONTAINER_LABEL);
		// A null requested container leaves the current container in place rather than switching
		// back.
		if (container != null && !container.equals(label(current, Connections.CONTAINER_LABEL))) {
			try {
				// The switch runs under the retry strategy; the lambda returns null only because
				// execute takes a value-returning task. Whatever escapes the retries is wrapped
				// with phase SET_CONTAINER.
				retries.execute(() -> {
					connections.setContainer(conn, container);
					return null;
				});
			} catch (Exception e) {
				throw new ConnectionLabelingException(ConnectionLabelingException.Phase.SET_CONTAINER,
						"Cannot switch to container: " + container, e);
			}
		}
		String schema = label(requestedLabels, Connections.SCHEMA_LABEL);
		String currentSchema = label(current, Connections.SCHEMA_LABEL);
		// The old proxy session is closed before the new one opens, so going from A to B ends A's
		// session first. Requesting no schema only closes the old session.
		if (!Objects.equals(schema, currentSchema)) {
			if (currentSchema != null) {
				connections.closeProxySession(conn);
			}
			if (schema != null) {
				proxy(conn, schema);
			}
		}
		String cleanup = label(requestedLabels, Connections.CLEANUP_LABEL);
		// The cleanup mode is only recorded as a label here, and only on labelable connections;
		// other connections skip it silently.
		if (cleanup != null && conn instanceof LabelableConnection) {
			try {
				((LabelableConnection) conn).applyConnectionLabel(Connections.CLEANUP_LABEL, cleanup);
			} catch (SQLException e) {
				throw new ConnectionLabelingException(ConnectionLabelingException.Phase.CLEANUP, "Cannot label the cleanup mode", e);
			}
		}
		// Failures are thrown rather than reported as false, so true is the only value returned.
		return true;
	}

	private void proxy(Connection conn, String schema) {
		// Checked before any database call. Upper-casing makes the match case-insensitive, so "hr"
		// matches an entry "HR".
		if (schemaBlacklist != null && schemaBlacklist.contains(schema.toUpperCase(Locale.ROOT))) {
			throw new ConnectionLabelingException(ConnectionLabelingException.Phase.BLACKLIST,
					"Proxying to schema " + schema + " is not allowed", null);
		}
		try {
			Properties proxy = new Properties();
			proxy.setProperty(OracleConnection.PROXY_USER_NAME, schema);
			// downcast reaches the driver connection behind the pool's wrapper. If there is none,
			// its IllegalArgumentException is caught below together with SQLException.
			JDBCTypes.downcast(conn, OracleConnection.class).openProxySession(OracleConnection.PROXYTYPE_USER_NAME, proxy);
			// The schema label is set only after the proxy session opens, so a failed proxy leaves
			// the label unchanged.
			if (conn instanceof LabelableConnection) {
				((LabelableConnection) conn).applyConnectionLabel(Connections.SCHEMA_LABEL, schema);
			}
			log.finest("Proxied connection to schema: " + schema);
		} catch (SQLException | IllegalArgumentException e) {
			throw new ConnectionLabelingException(ConnectionLabelingException.Phase.PROXY_TO_SCHEMA,
					"Cannot proxy to schema: " + schema, e);
		}
	}

	/**
	 * Every fallback path returns a fresh empty set rather than null.
	 */
	private static Properties currentLabels(Connection conn) {
		if (conn instanceof LabelableConnection) {
			try {
				Properties labels = ((LabelableConnection) conn).getConnectionLabels();
				return labels == null ? new Properties() : labels;
			} catch (SQLException e) {
				return new Properties();
			}
		}
		return new Properties();
	}

	private static boolean differ(Properties requested, Properties current, String key) {
		return !Objects.equals(label(requested, key), label(current, key));
	}

	private static String label(Properties labels, String key) {
		return labels == null ? null : labels.getProperty(key);
	}
}
