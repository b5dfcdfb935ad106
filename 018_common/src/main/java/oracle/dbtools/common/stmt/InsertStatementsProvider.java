/*
 * Builds an insert statement from a table name and a column list, declaring each column as an
 * untyped inbound parameter bound under its own name. It then records the generated columns whose
 * values the insert returns. The statement is started as a call through the injected Statements,
 * so JDBCStatementsProvider prepares it to return generated keys when any are named.
 */
package oracle.dbtools.common.stmt;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Builds insert statements: one inbound parameter per column, with the values of generated
 * columns (such as identity columns) returned by the insert.
 */
@Provides
public class InsertStatementsProvider {
	/**
	 * Source of the call builder; every insert starts from a fresh builder taken from it.
	 */
	private final Statements stmts;

	@Inject
	public InsertStatementsProvider(Statements stmts) {
		this.stmts = stmts;
	}

	/**
	 * @param table            the (already quoted if needed) table name
	 * @param columns          the columns given values, each bound by a parameter of the same
	 *                         name
	 * @param generatedColumns the columns whose generated values are returned
	 */
	public Statement insert(String table, Iterable<String> columns, String... generatedColumns) {
		StringBuilder names = new StringBuilder();
		StringBuilder binds = new StringBuilder();
		Statement.Builder b = stmts.call();
		// For columns id and name the loop gives the names "id, name" and the binds ":id, :name",
		// because the separator goes before every column but the first; an empty list gives
		// "insert into t () values ()".
		for (String column : columns) {
			if (names.length() > 0) {
				names.append(", ");
				binds.append(", ");
			}
			names.append(column);
			binds.append(":").append(column);
			b.parameter(column);
		}
		b.append("insert into ").append(table).append(" (").append(names).append(") values (").append(binds).append(")");
		return b.generatedColumns(generatedColumns).build();
	}
}
