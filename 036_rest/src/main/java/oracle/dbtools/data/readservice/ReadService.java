/*
 * The contract of a row reader. A builder supplies the stream and the settings; start is called
 * once; hasMoreRows and readline then run in a loop; close comes last. ReadServiceDelimited
 * implements it in this way.
 */
package oracle.dbtools.data.readservice;

import java.io.InputStream;
import java.util.Locale;

/**
 * Reads input data as rows of column values.
 */
public interface ReadService {

	/**
	 * Builds {@link ReadService} instances.
	 */
	interface Builder {

		ReadService build();

		Builder inputStream(InputStream inputStream);

		Builder parms(ReadParmsAPI parms);

		/**
		 * The locales messages are given in.
		 */
		Builder responseLocales(Iterable<Locale> responseLocales);
	}

	void close();

	int getColumnCount();

	/**
	 * May read the start of the input to learn the names, as the delimited reader does when it has
	 * not been started yet.
	 */
	String[] getColumnNames() throws DataFormatException;

	/**
	 * The name of the data format, for example csv or json.
	 */
	String getFormat();

	/**
	 * The kind of reader.
	 */
	String getType();

	/**
	 * True while readline still has a row to return.
	 */
	boolean hasMoreRows();

	/**
	 * Whether more rows remain and fewer than limit have been read.
	 */
	boolean hasMoreRows(int limit);

	/**
	 * Prepares reading.
	 */
	void open();

	/**
	 * The values of the next row.
	 */
	Object[] readline() throws DataFormatException;

	/**
	 * Starts reading from the first row.
	 */
	void start();
}
