/*
 * Walks the bind positions of a statement and passes each value to a subclass for the actual
 * binding. It takes the data type path when the parameter has a data type. Subclasses supply the
 * two bind methods, the bind context and the prepared statement class, while the statement is
 * fixed at construction.
 */
package oracle.dbtools.common.stmt;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.BindContext;

/**
 * Binds values to a statement's parameters by name. Each bind of a parameter is bound at its
 * position; parameters bound through a database data type go through the bind context.
 */
public abstract class StatementBinder {
	protected final Statement stmt;

	protected StatementBinder(Statement stmt) {
		this.stmt = stmt;
	}

	public Statement statement() {
		return stmt;
	}

	/**
	 * Binds each parameter of the statement to the value of the same name (names are matched
	 * ignoring case); a parameter without a value is bound to null.
	 */
	protected void bindAll(Map<String, ?> values) throws SQLException {
		// Iterates positions rather than declared parameters, so a parameter that never appears in
		// the text is not bound, and one used twice is bound at each of its positions with the
		// same value.
		for (Map.Entry<String, List<Integer>> positions : stmt.positions().entrySet()) {
			// Positions are keyed by declared names, so this lookup always finds the parameter.
			Statement.Parameter param = stmt.parameter(positions.getKey());
			Object value = value(values, param.name());
			for (int index : positions.getValue()) {
				if (param.datatype() != null) {
					// bindContext() is called again for every position that is bound this way.
					bind(bindContext(), index, param, value);
				} else {
					bind(index, param, value);
				}
			}
		}
	}

	protected abstract void bind(int index, Statement.Parameter param, Object value) throws SQLException;

	@SuppressWarnings("rawtypes")
	protected abstract void bind(BindContext bindContext, int index, Statement.Parameter param, Object value) throws SQLException;

	protected abstract BindContext<? extends PreparedStatement> bindContext();

	protected abstract Class<? extends PreparedStatement> preparedStatementClass();

	private static Object value(Map<String, ?> values, String name) {
		if (values == null) {
			return null;
		}
		// An exact key wins; otherwise the first key equal ignoring case in the map's iteration
		// order is used, so with keys "Id" and "ID" a parameter "id" takes whichever comes first.
		if (values.containsKey(name)) {
			return values.get(name);
		}
		for (Map.Entry<String, ?> entry : values.entrySet()) {
			if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
				return entry.getValue();
			}
		}
		return null;
	}
}
