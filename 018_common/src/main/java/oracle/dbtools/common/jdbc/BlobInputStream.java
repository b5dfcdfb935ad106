/*
 * Both read methods go through stream(), which calls getBinaryStream on first use and turns its
 * SQLException into an IOException. close frees the blob even when nothing was read. A
 * SQLException or UnsupportedOperationException thrown while closing is ignored.
 */
package oracle.dbtools.common.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * The bytes of a {@link Blob}; the blob's stream is opened on the first read and the blob is freed
 * on {@link #close()}.
 */
class BlobInputStream extends InputStream {

	BlobInputStream(Blob blob) {
		this.blob = blob;
	}

	@Override
	public int read() throws IOException {
		return stream().read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// A call with len 0 still opens the blob's stream. The end-of-data result is whatever the
		// blob's stream returns.
		return stream().read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		try {
			if (stream != null) {
				stream.close();
			}
			blob.free();
		} catch (SQLException | UnsupportedOperationException e) {
			// freeing is only a hint to the driver
		}
	}

	private InputStream stream() throws IOException {
		if (stream == null) {
			try {
				stream = blob.getBinaryStream();
			} catch (SQLException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		return stream;
	}

	private final Blob blob;
	private InputStream stream;
}
