package oracle.dbtools.common.jdbc.batch;

/**
 * Starts batch loads of rows into database objects.
 */
public interface BatchLoading {

	/**
	 * A builder for a load of rows into the named table or view.
	 *
	 * @param objectName the name of the table or view, as the database knows it
	 */
	BatchLoad.Builder batchLoad(String objectName);
}
