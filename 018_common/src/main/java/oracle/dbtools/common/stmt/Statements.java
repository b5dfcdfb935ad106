package oracle.dbtools.common.stmt;

/**
 * Starts statements.
 */
public interface Statements {
	/**
	 * @return a builder of a PL/SQL call (or other statement run for its effect)
	 */
	Statement.Builder call();

	/**
	 * @return a builder of a query, run for its result set
	 */
	Statement.Builder query();
}
