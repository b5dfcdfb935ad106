/*
 * Bridges an OutputStream to a WritableByteChannel that can also be flushed. of() wraps the stream
 * behind an open flag. The static flush() lets code holding any channel flush it where possible,
 * and nullChannel() is of() over a stream that discards its bytes. The wrapper keeps no buffer of
 * its own, so each write goes straight to the stream.
 */
package oracle.dbtools.syntax.utils.core;

import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.WritableByteChannel;

/**
 * A {@link WritableByteChannel} that can be flushed, unlike the channels of
 * {@link java.nio.channels.Channels}.
 */
interface FlushableChannel extends WritableByteChannel, Flushable {

    /**
     * @return a channel writing to the stream; flushing the channel flushes the stream, and closing
     *         the channel closes the stream
     */
    static FlushableChannel of(OutputStream out) {
        return new FlushableChannel() {
            // Only close() changes this flag; once it is false, write throws
            // ClosedChannelException.
            private boolean open = true;

            @Override
            public int write(ByteBuffer src) throws IOException {
                if (!open) {
                    throw new ClosedChannelException();
                }
                // Every remaining byte is always written, so the result is the full remaining
                // count; a buffer at position 2 with limit 10 returns 8.
                int length = src.remaining();
                if (src.hasArray()) {
                    // A heap buffer is written straight from its backing array, with arrayOffset()
                    // + position() locating the first byte of a slice. The position is then moved
                    // by hand, because OutputStream.write(byte[], int, int) does not touch the
                    // buffer.
                    out.write(src.array(), src.arrayOffset() + src.position(), length);
                    src.position(src.limit());
                } else {
                    // Direct and read-only buffers expose no array, so the bytes are copied out
                    // first, and get() advances the position itself.
                    byte[] bytes = new byte[length];
                    src.get(bytes);
                    out.write(bytes);
                }
                return length;
            }

            @Override
            public void flush() throws IOException {
                out.flush();
            }

            @Override
            public boolean isOpen() {
                return open;
            }

            @Override
            public void close() throws IOException {
                // The guard means a second close() does not close the stream again.
                if (open) {
                    open = false;
                    out.close();
                }
            }

            @Override
            public String toString() {
                return out.toString();
            }
        };
    }

    /**
     * Flushes the channel when it can be flushed; does nothing otherwise.
     */
    static void flush(WritableByteChannel channel) throws IOException {
        // Channels that are not Flushable, such as those from java.nio.channels.Channels, are left
        // alone.
        if (channel instanceof Flushable) {
            ((Flushable) channel).flush();
        }
    }

    /**
     * @return a channel that takes every byte written and keeps none
     */
    static FlushableChannel nullChannel() {
        return of(OutputStream.nullOutputStream());
    }
}
