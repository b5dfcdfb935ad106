/*
 * Forwards every ReadService call to whatever reader getDelegate returns at that moment, so a
 * subclass can choose the reader lazily or replace it between calls.
 */
package oracle.dbtools.data.readservice;

/**
 * A reader that reads through another reader, which subclasses choose.
 */
public abstract class ReadServiceDelegate implements ReadService {

	/**
	 * The reader read through.
	 */
	protected abstract ReadService getDelegate();

	@Override
	public void close() {
		getDelegate().close();
	}

	@Override
	public int getColumnCount() {
		return getDelegate().getColumnCount();
	}

	@Override
	public String[] getColumnNames() throws DataFormatException {
		return getDelegate().getColumnNames();
	}

	@Override
	public String getFormat() {
		return getDelegate().getFormat();
	}

	@Override
	public String getType() {
		return getDelegate().getType();
	}

	@Override
	public boolean hasMoreRows() {
		return getDelegate().hasMoreRows();
	}

	@Override
	public boolean hasMoreRows(int limit) {
		// The call is forwarded rather than counted here, so rows read through the delegate count
		// toward the limit, and the delegate keeps that count.
		return getDelegate().hasMoreRows(limit);
	}

	@Override
	public void open() {
		getDelegate().open();
	}

	@Override
	public Object[] readline() throws DataFormatException {
		return getDelegate().readline();
	}

	@Override
	public void start() {
		getDelegate().start();
	}
}
