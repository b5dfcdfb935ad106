/*
 * Walks a ResultSet lazily. hasNext reads one row ahead and holds it until next hands it out,
 * counting rows against maxRows. The result set is closed when the rows run out, when the limit is
 * reached, when a read fails or when close is called, and after that no more rows are fetched.
 */
package oracle.dbtools.common.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import oracle.dbtools.common.query.ResultRow;

/**
 * Iterates the rows of a {@link ResultSet}, each copied into a {@link ResultRow} when reached, at
 * most maxRows of them (all when maxRows is not positive). The result set is closed once the last
 * row is reached or on {@link #close()}.
 */
public class ResultSetIterator implements Iterator<ResultRow>, AutoCloseable {

	/**
	 * @param description what the rows are, used when reporting errors
	 * @param rs          the rows
	 * @param maxRows     the most rows returned, or 0 for all
	 * @param cache       whether LOB values are read into memory as each row is copied
	 */
	public ResultSetIterator(String description, ResultSet rs, int maxRows, boolean cache) {
		this.description = description;
		this.rs = rs;
		this.maxRows = maxRows;
		this.cache = cache;
	}

	@Override
	public boolean hasNext() {
		if (next == null && !done) {
			try {
				// The limit is tested before rs.next(). With maxRows 2, the third call closes the
				// set without fetching a third row.
				if ((maxRows > 0 && count >= maxRows) || !rs.next()) {
					close();
				} else {
					next = new ResultSetRow(rs, maxRows, cache);
					count++;
				}
			} catch (SQLException e) {
				close();
				// The new SQLException keeps the SQL state and vendor code and puts the
				// description in front of the message, so a description of "orders" gives "orders:
				// " followed by the driver's text.
				throw JDBCException.wrap(new SQLException(description + ": " + e.getMessage(), e.getSQLState(), e.getErrorCode(), e));
			}
		}
		return next != null;
	}

	@Override
	public ResultRow next() {
		if (!hasNext()) {
			throw new NoSuchElementException(description);
		}
		ResultRow row = next;
		// Clearing the held row makes the next hasNext fetch a fresh one.
		next = null;
		return row;
	}

	@Override
	public void close() {
		// done is set first, so iteration stops even when rs.close throws.
		done = true;
		try {
			rs.close();
		} catch (SQLException e) {
			throw JDBCException.wrap(e);
		}
	}

	@Override
	public String toString() {
		return description;
	}

	private final boolean cache;
	private int count;
	private final String description;
	private boolean done;
	private final int maxRows;
	private ResultRow next;
	private final ResultSet rs;
}
