/*
 * Injects connections from a pool into a request's services builder and records every connection
 * it injects, so that close() can release them all. via() gives an injector for another pool that
 * shares the same builder and the same record list. One close() therefore releases the connections
 * of every pool involved. The record list is only touched while holding its own lock, so injectors
 * that share it do not corrupt it.
 */
package oracle.dbtools.url.mapping.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Injects the connections of a pool into the scope of a request. The connections it injected are
 * remembered, so that they can be closed if setting up the request fails.
 */
public class PoolInjector implements AutoCloseable {

	private final Log log;
	private final SchemaConnectionFactory pool;
	private final Services.Builder services;
	/**
	 * Shared with every injector made through via(), and always accessed while holding its own
	 * lock.
	 */
	private final List<Connection> injected;

	public PoolInjector(Log log, SchemaConnectionFactory pool, Services.Builder services) {
		this(log, pool, services, new ArrayList<>());
	}

	private PoolInjector(Log log, SchemaConnectionFactory pool, Services.Builder services, List<Connection> injected) {
		this.log = log;
		this.pool = pool;
		this.services = services;
		this.injected = injected;
	}

	/**
	 * An injector of another pool's connections into the same scope.
	 */
	public PoolInjector via(SchemaConnectionFactory other) {
		// The same list object is passed, not a copy, so connections from both pools are recorded
		// together.
		return new PoolInjector(log, other, services, injected);
	}

	/**
	 * Injects a connection of the given kind, under the given qualifier. A failure to obtain the
	 * connection is thrown unchecked, as the request cannot be set up without it.
	 */
	public Connection inject(ConnectionSchemaType type, TypeQualifier<?> qualifier) {
		try {
			return inject(type, Collections.singleton(qualifier));
		} catch (SQLException e) {
			// Wraps the SQLException in a plain RuntimeException, so callers of this overload need
			// not catch it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Injects a connection of the given kind, under each of the given qualifiers.
	 */
	@SuppressWarnings("unchecked")
	public Connection inject(ConnectionSchemaType type, Set<? extends TypeQualifier<?>> qualifiers) throws SQLException {
		// Keeps the qualifiers in their given order and collapses duplicates into one.
		Set<TypeQualifier<Connection>> connections = new LinkedHashSet<>();
		for (TypeQualifier<?> qualifier : qualifiers) {
			// Unchecked cast: every qualifier is treated as qualifying a Connection, and nothing
			// here checks its real type.
			connections.add((TypeQualifier<Connection>) qualifier);
		}
		Connection conn = pool.inject(services, type, connections);
		// A null from the pool is returned as it is and not recorded, so close() never meets a
		// null.
		if (conn != null) {
			synchronized (injected) {
				injected.add(conn);
			}
			log.finest("Injected " + type + " connection of: " + pool.id() + " as: " + connections);
		}
		return conn;
	}

	/**
	 * Closes the connections injected so far.
	 */
	@Override
	public void close() {
		synchronized (injected) {
			for (Connection conn : injected) {
				try {
					// A failing close is logged at fine level and the loop goes on, so one bad
					// connection does not keep the others open.
					conn.close();
				} catch (SQLException e) {
					log.fine(e);
				}
			}
			// Clearing the list means a second close() does not close the same connections again.
			injected.clear();
		}
	}
}
