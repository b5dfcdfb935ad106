package oracle.dbtools.plugin.api.json;

import java.io.OutputStream;

/**
 * Creates JSON readers and writers.
 */
public interface JSONStreams {

	/**
	 * A reader of the JSON text read from the source.
	 */
	JSONReader jsonReader(Readable in);

	/**
	 * A reader of the given JSON text.
	 */
	JSONReader jsonReader(CharSequence text);

	/**
	 * A writer of JSON text to the given character sink.
	 */
	JSONWriter jsonWriter(Appendable out);

	/**
	 * A writer of UTF-8 encoded JSON text to the given stream.
	 */
	JSONWriter jsonWriter(OutputStream out);
}
