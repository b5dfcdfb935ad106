/*
 * Gathers a bind's statement and the resources created for binding, and releases all of those
 * resources when closed.
 */
package oracle.dbtools.raptor.datatypes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * What binds to one statement share: the statement, and the resources (temporary LOBs, arrays)
 * created for binding, which are released when the context is closed.
 */
public class BindContext<T extends java.sql.Statement> implements AutoCloseable {
	private final Class<T> statementType;
	private final List<AutoCloseable> resources = new ArrayList<>();
	private T statement;

	public BindContext(Class<T> statementType, T statement) {
		this.statementType = statementType;
		this.statement = statement;
	}

	/**
	 * Keeps a resource to release when the context closes.
	 */
	public void addResource(AutoCloseable resource) {
		resources.add(resource);
	}

	@Override
	public void close() throws SQLException {
		SQLException failure = null;
		// Every resource is closed even after one fails. Only the last failure is thrown; earlier
		// ones are lost.
		for (AutoCloseable resource : resources) {
			try {
				resource.close();
			} catch (SQLException e) {
				failure = e;
			} catch (Exception e) {
				// Other exceptions are wrapped so that close keeps its SQLException signature.
				failure = new SQLException(e);
			}
		}
		// Emptied even when a close failed, so a second close does nothing.
		resources.clear();
		if (failure != null) {
			throw failure;
		}
	}

	public T getStatement() {
		return statement;
	}

	public Class<T> getStatementType() {
		return statementType;
	}

	/**
	 * The statement binds are made to; it must be of the context's statement type.
	 */
	public void setStatement(java.sql.Statement statement) {
		// cast throws ClassCastException for a statement of another type; null passes through.
		this.statement = statementType.cast(statement);
	}
}
