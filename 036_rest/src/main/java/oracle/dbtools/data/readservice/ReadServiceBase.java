/*
 * Adds a count of rows for limits; a subclass must call rowRead for each row it returns, or the
 * limit never takes effect.
 */
package oracle.dbtools.data.readservice;

/**
 * The base of readers: reading is limited by counting rows, and closing does nothing unless a
 * reader holds resources.
 */
public abstract class ReadServiceBase implements ReadService {

	@Override
	public void close() {
	}

	@Override
	public boolean hasMoreRows(int limit) {
		// The limit is checked first, so once it is reached the subclass is not asked at all; a
		// limit of 0 always gives false.
		return rowsRead < limit && hasMoreRows();
	}

	/**
	 * Counts a row read.
	 */
	protected void rowRead() {
		rowsRead++;
	}

	private int rowsRead;
}
