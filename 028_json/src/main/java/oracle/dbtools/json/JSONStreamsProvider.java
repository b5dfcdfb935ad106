/*
 * Supplies the JSON reader and writer implementations behind the JSONStreams interface; each call
 * makes a new reader or writer.
 */
package oracle.dbtools.json;

import jakarta.inject.Inject;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Reads and writes JSON text as streams of tokens. Bytes are UTF-8.
 */
@Provides
public class JSONStreamsProvider implements JSONStreams {

	@Inject
	public JSONStreamsProvider() {
	}

	@Override
	public JSONReader jsonReader(Readable in) {
		return new JSONReaderImpl(in);
	}

	@Override
	public JSONReader jsonReader(CharSequence text) {
		// The text is copied into a String first, so later changes to a mutable CharSequence do
		// not reach the reader.
		return new JSONReaderImpl(new StringReader(text.toString()));
	}

	@Override
	public JSONWriter jsonWriter(Appendable out) {
		// Writes go straight to the given Appendable, and any buffering or flushing is up to it.
		return new JSONWriterImpl(out);
	}

	/**
	 * @return a writer of UTF-8 JSON to the stream; {@link JSONWriter#flush()} or close it to
	 *         write out what is buffered
	 */
	@Override
	public JSONWriter jsonWriter(OutputStream out) {
		return new JSONWriterImpl(new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)));
	}
}
