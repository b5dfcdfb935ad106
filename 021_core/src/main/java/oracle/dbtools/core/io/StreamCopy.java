/*
 * Reads whatever is left in a byte stream or a reader into one String, holding all of it in
 * memory; closing the source stays with the caller.
 */
package oracle.dbtools.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Reads streams to their end.
 */
public final class StreamCopy {

    private StreamCopy() {
    }

    /**
     * @return the rest of the stream decoded as UTF-8; the stream is not closed
     */
    public static String string(InputStream in) throws IOException {
        // Malformed UTF-8 does not fail: the String constructor replaces it with U+FFFD.
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * @return the rest of the reader's text; the reader is not closed
     */
    public static String string(Reader in) throws IOException {
        StringWriter text = new StringWriter();
        in.transferTo(text);
        return text.toString();
    }
}
