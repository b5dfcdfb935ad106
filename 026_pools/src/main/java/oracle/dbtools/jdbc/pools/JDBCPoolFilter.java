package oracle.dbtools.jdbc.pools;

/**
 * Adjusts a pool as its locator requires, for example by giving it a tenant or restricting the
 * modules it serves.
 */
@FunctionalInterface
public interface JDBCPoolFilter {
	/**
	 * Leaves pools as they are.
	 */
	JDBCPoolFilter NONE = existing -> existing;

	/**
	 * @return the pool to use in place of the given one
	 */
	JDBCPool apply(JDBCPool existing);
}
