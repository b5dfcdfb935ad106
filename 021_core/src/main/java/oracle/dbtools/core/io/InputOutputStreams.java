/*
 * Turns character sources into Readers through a stateless singleton: a CharSequence is read from
 * a String snapshot, and any other Readable is wrapped so that reads and close go to it.
 */
package oracle.dbtools.core.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.CharBuffer;

/**
 * Adapts text sources to {@link Reader}.
 */
public class InputOutputStreams {

    private static final InputOutputStreams INSTANCE = new InputOutputStreams();

    private InputOutputStreams() {
    }

    public static InputOutputStreams instance() {
        return INSTANCE;
    }

    /**
     * @return a reader over the text
     */
    public Reader asReader(CharSequence text) {
        // toString takes the text as it is now; later changes to a StringBuilder passed in are not
        // seen by the reader.
        return new StringReader(text.toString());
    }

    /**
     * @return {@code readable} itself when it is a reader, otherwise a reader drawing from it
     */
    public Reader asReader(Readable readable) {
        if (readable instanceof Reader) {
            return (Reader) readable;
        }
        return new Reader() {
            @Override
            public int read(char[] cbuf, int off, int len) throws IOException {
                // Readable.read fills the wrapped part of the array and returns the count, or -1
                // at the end, which is what Reader.read must return.
                return readable.read(CharBuffer.wrap(cbuf, off, len));
            }

            @Override
            public void close() throws IOException {
                // Only closeable sources are closed; IOException and unchecked exceptions pass
                // through as they are, while other checked ones are wrapped in IOException to fit
                // the signature of Reader.close.
                if (readable instanceof AutoCloseable) {
                    try {
                        ((AutoCloseable) readable).close();
                    } catch (IOException | RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                }
            }
        };
    }
}
