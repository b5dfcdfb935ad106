package oracle.dbtools.common.query;

/**
 * One row of a query result. Columns are numbered from 1, as in JDBC.
 */
public interface ResultRow {
	/**
	 * @return the value of the column
	 */
	Object get(int column__1);

	/**
	 * @return the value of the column converted to the type
	 */
	<T> T get(int column__1, Class<T> type);

	/**
	 * @return the name of the column
	 */
	String name(int column__1);

	/**
	 * @return the number of columns
	 */
	int size();
}
