package oracle.dbtools.common.txn;

/**
 * A unit of work whose changes are made permanent together, or not at all.
 */
public interface Transaction extends AutoCloseable {
	/**
	 * Makes the changes made in the transaction permanent.
	 */
	void commit();

	/**
	 * Undoes the changes made in the transaction.
	 */
	void rollback();

	/**
	 * Ends the transaction; changes not committed are undone.
	 */
	@Override
	void close();
}
