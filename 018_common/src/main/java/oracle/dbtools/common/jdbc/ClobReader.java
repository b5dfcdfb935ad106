/*
 * Adapts a Clob to a Reader: the character stream is fetched on the first read through in(), and
 * every SQLException becomes an IOException. close closes that stream if it was opened, then frees
 * the CLOB. length asks the CLOB directly and opens no stream.
 */
package oracle.dbtools.common.jdbc;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Reads the characters of a CLOB. Closing the reader frees the CLOB.
 */
public class ClobReader extends Reader {
	private final Clob clob;
	private Reader in;

	public ClobReader(Clob clob) {
		this.clob = clob;
	}

	@Override
	public void close() throws IOException {
		try {
			if (in != null) {
				in.close();
			}
			clob.free();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/**
	 * @return the number of characters in the CLOB
	 */
	public long length() throws IOException {
		try {
			return clob.length();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	@Override
	public int read(char[] buffer, int offset, int length) throws IOException {
		// Reader's single-character and whole-array reads route through this method, so they also
		// open the stream lazily.
		return in().read(buffer, offset, length);
	}

	private Reader in() throws IOException {
		if (in == null) {
			try {
				in = clob.getCharacterStream();
			} catch (SQLException e) {
				throw new IOException(e);
			}
		}
		return in;
	}
}
