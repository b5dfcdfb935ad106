/*
 * Splits a page into its leading header lines and its content: text is read into memory whole,
 * while for a LOB only the header lines are consumed and the rest stays in the reader for
 * streaming. Callers check isClob to choose getContent or getCharacterStream, and close the
 * results to release the reader.
 */
package oracle.dbtools.apex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The page a PL/SQL procedure wrote: the headers at its start, up to the first empty line, and the
 * content after them, held as text or, for a large page, as a character LOB.
 */
public final class OWAResults implements AutoCloseable {

	private final List<Header> headers;
	private final String content;
	private final BufferedReader lob;
	private final long length;

	private OWAResults(List<Header> headers, String content, BufferedReader lob, long length) {
		this.headers = headers;
		this.content = content;
		this.lob = lob;
		this.length = length;
	}

	/**
	 * The page from its text.
	 */
	public static OWAResults of(String page) throws IOException {
		String text = page == null ? "" : page;
		BufferedReader reader = new BufferedReader(new StringReader(text));
		List<Header> headers = headers(reader);
		StringBuilder content = new StringBuilder();
		char[] buffer = new char[8192];
		for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) {
			content.append(buffer, 0, n);
		}
		// The length counts only the content after the headers, e.g. 3 for "Content-Type:
		// text/html\n\n<p>".
		return new OWAResults(headers, content.toString(), null, content.length());
	}

	/**
	 * The page from its character LOB; the content is read from the LOB as it is written out.
	 */
	public static OWAResults of(Reader page, long length) throws IOException {
		BufferedReader reader = new BufferedReader(page);
		List<Header> headers = headers(reader);
		return new OWAResults(headers, null, reader, length);
	}

	private static List<Header> headers(BufferedReader reader) throws IOException {
		List<Header> headers = new ArrayList<>();
		// A mark before each line lets a line without a colon be pushed back with reset, as long
		// as that line stays within the 64K-character limit.
		reader.mark(1024 * 64);
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			// The empty line ending the headers belongs to neither part; input that ends without
			// one is all headers with empty content.
			if (line.isEmpty()) {
				return headers;
			}
			Header header = Header.parse(line);
			if (header == null) {
				// not a header block: the whole page is content
				reader.reset();
				// Reset only goes back to the start of this line, so earlier header lines are
				// dropped from both parts: "a:b\nhello" gives no headers and the content hello.
				headers.clear();
				return headers;
			}
			headers.add(header);
			reader.mark(1024 * 64);
		}
		return headers;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public boolean isClob() {
		return lob != null;
	}

	/**
	 * The content of a page held as text.
	 */
	public String getContent() {
		return content;
	}

	/**
	 * The content of a page held as a LOB.
	 */
	public Reader getCharacterStream() throws SQLException {
		return lob;
	}

	@Override
	public void close() throws IOException {
		if (lob != null) {
			lob.close();
		}
	}

	/**
	 * The length of the page in characters.
	 */
	public long getLength() {
		return length;
	}
}
