/*
 * Passes bulk writes straight to the wrapped stream and exposes that stream, so callers can reach
 * it past the wrapper.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream of a script context, handing what is written on to the stream it wraps.
 */
public class WrapListenBufferOutputStream extends FilterOutputStream {

    public WrapListenBufferOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Writing the whole range in one call avoids FilterOutputStream's default, which writes
        // one byte at a time.
        out.write(b, off, len);
    }

    /**
     * @return the stream written to
     */
    public OutputStream getInnerStream() {
        return out;
    }
}
