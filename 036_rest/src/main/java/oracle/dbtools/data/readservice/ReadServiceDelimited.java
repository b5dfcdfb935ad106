/*
 * Parses a byte stream into rows of strings. The constructor fixes the settings. start opens the
 * stream, reads the first row either as the column names or as the first data row, and reads one
 * row ahead. readline hands out that row and reads the next one, so hasMoreRows only has to check
 * the row read ahead. readRow splits one row with a small state machine, and line() counts lines
 * for error messages.
 */
package oracle.dbtools.data.readservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads delimited text, such as CSV: one row per line, fields separated by the delimiter and
 * optionally enclosed (a doubled closing enclosure stands for itself), and column names from the
 * first line when the input has a header, or COLUMN1, COLUMN2... otherwise. An enclosed field may
 * span lines.
 */
public class ReadServiceDelimited extends ReadServiceBase {

	private ReadServiceDelimited(Builder builder) {
		this.inputStream = builder.inputStream;
		// Settings that are null or are not ReadParmsDelimitedAPI leave every default in place: a
		// comma, UTF-8, a double quote and a header line.
		ReadParmsDelimitedAPI parms = builder.parms instanceof ReadParmsDelimitedAPI
				? (ReadParmsDelimitedAPI) builder.parms
				: null;
		this.delimiter = parms == null || parms.getDelimiter() == null ? "," : parms.getDelimiter();
		// Charset.forName throws at construction for an encoding name that is unknown or not
		// legal.
		this.encoding = parms == null || parms.getEncoding() == null ? StandardCharsets.UTF_8
				: Charset.forName(parms.getEncoding());
		this.leftEnclosure = parms == null || parms.getLeftEnclosure() == null ? "\"" : parms.getLeftEnclosure();
		// Assigned after leftEnclosure, because it defaults to that value.
		this.rightEnclosure = parms == null || parms.getRightEnclosure() == null ? leftEnclosure
				: parms.getRightEnclosure();
		this.header = parms == null || parms.hasHeader();
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public void close() {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public int getColumnCount() {
		try {
			return getColumnNames().length;
		} catch (DataFormatException e) {
			return 0;
		}
	}

	@Override
	public String[] getColumnNames() throws DataFormatException {
		// A null names array means start has not run yet; calling start here opens the reader, so
		// names can be asked for before reading begins.
		if (columnNames == null) {
			start();
		}
		return columnNames;
	}

	@Override
	public String getFormat() {
		return "delimited";
	}

	@Override
	public String getType() {
		return "csv";
	}

	@Override
	public boolean hasMoreRows() {
		return next != null;
	}

	@Override
	public void open() {
	}

	@Override
	public Object[] readline() throws DataFormatException {
		// Reading past the end throws rather than returning null.
		if (next == null) {
			throw new DataFormatException("No more rows", lineNumber, "", columnNames);
		}
		List<String> row = next;
		// The next row is read before this one is returned, so a format error in that next row is
		// thrown by this call and the current row is not returned.
		next = readRow();
		rowRead();
		return row.toArray(new Object[0]);
	}

	@Override
	public void start() {
		// The stream is wrapped afresh on every call and lineNumber starts again from 0.
		reader = new BufferedReader(new InputStreamReader(inputStream, encoding));
		lineNumber = 0;
		try {
			List<String> first = readRow();
			// With a header expected but empty input, first is null, and the else branch gives
			// zero columns and no rows.
			if (header && first != null) {
				columnNames = first.toArray(new String[0]);
				next = readRow();
			} else {
				// Without a header, the first row sets the column count and is also kept as data:
				// three fields give COLUMN1, COLUMN2 and COLUMN3. Later rows are not checked
				// against that count.
				int count = first == null ? 0 : first.size();
				columnNames = new String[count];
				for (int i = 0; i < count; i++) {
					columnNames[i] = "COLUMN" + (i + 1);
				}
				next = first;
			}
		} catch (DataFormatException e) {
			columnNames = new String[0];
			next = null;
		}
	}

	/**
	 * The fields of the next row, or null at the end of the input.
	 */
	private List<String> readRow() throws DataFormatException {
		String line = line();
		if (line == null) {
			return null;
		}
		List<String> fields = new ArrayList<>();
		// With an empty delimiter, enclosures are not looked for and the whole line is the one
		// field.
		if (delimiter.isEmpty()) {
			fields.add(line);
			return fields;
		}
		StringBuilder field = new StringBuilder();
		int i = 0;
		boolean enclosed = false;
		while (true) {
			// Inside an enclosure, text up to the next closing enclosure is copied as it is,
			// delimiters included.
			if (enclosed) {
				int close = line.indexOf(rightEnclosure, i);
				if (close < 0) {
					// When this line has no closing enclosure, the line break is kept as \n and
					// reading goes on with the next line; the number in the error is that of the
					// last line read.
					field.append(line, i, line.length()).append('\n');
					line = line();
					if (line == null) {
						throw new DataFormatException("Unclosed enclosure", lineNumber, field.toString(), columnNames);
					}
					i = 0;
					continue;
				}
				field.append(line, i, close);
				i = close + rightEnclosure.length();
				// A doubled closing enclosure stands for one and keeps the field open. Example
				// with a comma and a double quote: a,"b,""c""",d gives the fields a, b,"c" and d.
				if (line.startsWith(rightEnclosure, i)) {
					field.append(rightEnclosure);
					i += rightEnclosure.length();
				} else {
					// Any text after the closing enclosure, up to the next delimiter, is added to
					// the same field.
					enclosed = false;
				}
			} else if (i >= line.length()) {
				fields.add(field.toString());
				return fields;
			} else if (line.startsWith(delimiter, i)) {
				fields.add(field.toString());
				field.setLength(0);
				i += delimiter.length();
			} else if (!leftEnclosure.isEmpty() && field.length() == 0 && line.startsWith(leftEnclosure, i)) {
				enclosed = true;
				i += leftEnclosure.length();
			} else {
				field.append(line.charAt(i++));
			}
		}
	}

	private String line() throws DataFormatException {
		try {
			String line = reader.readLine();
			if (line != null) {
				// Only lines actually read are counted, so at the end of the input the number
				// stays at the last line.
				lineNumber++;
			}
			return line;
		} catch (IOException e) {
			// A read error becomes a format error that keeps the message of the IOException.
			throw new DataFormatException(e.getMessage(), lineNumber, "", columnNames);
		}
	}

	private String[] columnNames;
	private final String delimiter;
	private final Charset encoding;
	private final boolean header;
	private final InputStream inputStream;
	private final String leftEnclosure;
	private int lineNumber;
	private List<String> next;
	private BufferedReader reader;
	private final String rightEnclosure;

	/**
	 * Builds {@link ReadServiceDelimited} instances.
	 */
	public static class Builder implements ReadService.Builder {

		@Override
		public ReadService build() {
			return new ReadServiceDelimited(this);
		}

		@Override
		public Builder inputStream(InputStream inputStream) {
			this.inputStream = inputStream;
			return this;
		}

		@Override
		public Builder parms(ReadParmsAPI parms) {
			this.parms = parms;
			return this;
		}

		@Override
		public Builder responseLocales(Iterable<Locale> responseLocales) {
			this.responseLocales = responseLocales;
			return this;
		}

		private InputStream inputStream;
		private ReadParmsAPI parms;
		@SuppressWarnings("unused")
		private Iterable<Locale> responseLocales;
	}
}
