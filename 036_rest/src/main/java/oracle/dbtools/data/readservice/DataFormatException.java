/*
 * A checked exception that carries the line that failed, the number of that line and the expected
 * column names along with its message.
 */
package oracle.dbtools.data.readservice;

/**
 * Input data that cannot be read as rows: the line where reading failed and the columns expected.
 */
public class DataFormatException extends Exception {

	public DataFormatException(String message, int lineNumber, String line, String[] columnNames) {
		super(message);
		this.lineNumber = lineNumber;
		this.line = line;
		// The array is copied on the way in and on the way out, so no caller can change the stored
		// names, and a null array becomes an empty one.
		this.columnNames = columnNames == null ? new String[0] : columnNames.clone();
	}

	public String[] getColumnNames() {
		return columnNames.clone();
	}

	/**
	 * The text that could not be read.
	 */
	public String getLine() {
		return line;
	}

	/**
	 * The one based number of the line that could not be read, or 0 when not known.
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	private final String[] columnNames;
	private final String line;
	private final int lineNumber;
	private static final long serialVersionUID = 1L;
}
