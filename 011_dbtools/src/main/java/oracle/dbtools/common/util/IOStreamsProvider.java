/*
 * Implements the IOStreams conversions between byte arrays, strings, readers, streams and
 * channels, routed through two copy loops: one over byte channels and one over Readable to
 * Appendable, each with a 64 KiB buffer. Stream-based methods wrap their arguments with
 * Channels.newChannel and then use the byte-channel copy, and string conversions go through Text
 * for charset handling. The copy helpers do not close the source or destination they are given.
 * Shared instances of an empty input stream and a discarding output stream let callers test for
 * emptiness by identity, and getInstance exposes a static instance for code that does not use
 * injection.
 */
package oracle.dbtools.common.util;

import jakarta.inject.Inject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.WritableByteChannel;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;

@Provides
public class IOStreamsProvider implements IOStreams {

  /**
   * Private and injectable, so instances come either from the dependency-injection container or
   * from the static _INSTANCE below.
   */
  @SuppressWarnings("unused")
  @Inject
  private IOStreamsProvider() {
    // no-op
  }

  public byte[] asByteArray(CharSequence text) throws IOException {
    return Text.getBytes(text.toString());
  }

  /**
   * The channel wrapper is not closed because closing it would also close the caller's stream,
   * which stays owned by the caller.
   */
  @SuppressWarnings("resource")
  @Override
  public byte[] asByteArray(final InputStream is) throws IOException {
      final ReadableByteChannel source = Channels.newChannel(is);
      return asByteArray(source);
   }
    
  /**
   * Reads all characters first and then encodes them with Text.getBytes, so the whole content is
   * held twice in memory for a moment.
   */
  public byte[] asByteArray(final Readable r) throws IOException {
      final String text = asString(r);
      return asByteArray(text);
  }        
    
  public byte[] asByteArray(final ReadableByteChannel source) throws IOException {
    final ByteArrayOutputStream os = new ByteArrayOutputStream();
    final WritableByteChannel destination = Channels.newChannel(os);
    copy(source, destination);
    // Closing a ByteArrayOutputStream has no effect, and toByteArray still works afterwards.
    os.close();

    return os.toByteArray();
  }
    
  /**
   * The returned channel reads the given array directly rather than a copy, so later changes to
   * the array are visible through it.
   */
  public SeekableByteChannel asByteChannel(final byte[] bytes) {
        return new ReadOnlyByteArrayChannel(bytes);
  }
  
  @Override
  public InputStream asInputStream(final byte[] bytes) {
    // Zero-length input maps to the shared EMPTY_STREAM so that isEmptyStream recognises it; a
    // null array fails on the length check.
    if (bytes.length == 0) {
      return EMPTY_STREAM;
    }
    return new ByteArrayInputStream(bytes);
  }

  @Override
  public InputStream asInputStream(final CharSequence text) throws IOException {
    // Both null and empty text end up as EMPTY_STREAM, the empty case through the zero-length
    // check in the byte-array overload.
    if (null == text) {
      return EMPTY_STREAM;
    }
    // Encodes with the charset name held in UTF_8, which is taken from Text.defaultEncoding().
    return asInputStream(text.toString().getBytes(UTF_8));
  }

  @Override
  public String asString(final InputStream is) throws IOException {
    final byte[] bytes = asByteArray(is);
    return Text.toString(bytes);
  }
    
  @Override
  public String asString(final Readable r) throws IOException {

    final StringBuilder b = new StringBuilder();

    copy(r, b);

    return b.toString();
  }
    
  public String asStringReadByLine(final BufferedReader r) throws IOException {

      final StringBuilder stringBuilder = new StringBuilder();
      String line = null;
      // readLine strips each line terminator, and System.lineSeparator() is added back after a
      // line only when r.ready() returns true, so the original terminators are not kept.
      while ( (line = r.readLine()) != null) {
        stringBuilder.append(line);
        // Only append a newLine if we are not the last line
        if (r.ready()) {
          stringBuilder.append(System.lineSeparator());
        }
      }
      return stringBuilder.toString();
  }  
    

  @SuppressWarnings("resource")
  @Override
  public long copy(final InputStream is, final OutputStream os) throws IOException {
    // Returns -1 rather than 0 for a missing stream, so callers can tell it apart from an empty
    // copy. Neither stream is closed.
    if (is == null || os == null) {
      return -1;
    }
    final ReadableByteChannel source = Channels.newChannel(is);
    final WritableByteChannel destination = Channels.newChannel(os);
    return copy(source, destination);
  }

  @Override
  public long copy(final Readable source, final Appendable destination) throws IOException {

    long length = 0;
    final CharBuffer buffer = CharBuffer.allocate(BUFFER_SIZE);

    // A read may return 0 chars without ending the loop; only -1 stops it. flip exposes the chars
    // just read for append, and clear resets the buffer before the next read.
    while (source.read(buffer) != -1) {
      buffer.flip();
      destination.append(buffer, 0, buffer.limit());
      length += buffer.limit();
      buffer.clear();
    }

    return length;
  }

  @Override
  public long copy(final ReadableByteChannel source, final WritableByteChannel destination)
      throws IOException {

    long length = 0;
    final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);

    // The inner loop repeats write until the buffer is drained, because a channel write may accept
    // only part of it. The returned count totals the bytes that were actually written.
    while (source.read(buffer) != -1) {
      buffer.flip();
      while (buffer.hasRemaining()) {
        length += destination.write(buffer);
      }
      buffer.clear();
    }
    buffer.flip();
    while (buffer.hasRemaining()) {
      destination.write(buffer);
    }

    return length;
  }

  @Override
  public InputStream emptyStream() {
    return EMPTY_STREAM;
  }

  @Override
  public boolean isEmptyStream(final InputStream stream) {
    // Uses an identity comparison: only the shared EMPTY_STREAM counts, not any other stream that
    // happens to hold no data.
    return EMPTY_STREAM == stream;
  }

  public OutputStream nullStream() {
    return NULL_STREAM;
  }

  @Override
  public InputStream uncloseable(final InputStream in) {
    // Closing the returned stream leaves the wrapped stream open, so it can be passed to code that
    // closes its input while the caller keeps using the underlying stream.
    return new IgnoreClose(in);
  }

  public static IOStreams getInstance() {
    return _INSTANCE;
  }

  /**
   * 64 KiB, used as the capacity of both the char buffer and the byte buffer in the copy loops.
   */
  private static final int BUFFER_SIZE = 65536;

  private static final EmptyStream EMPTY_STREAM = new EmptyStream();
  private static final NullStream NULL_STREAM = new NullStream();
  private static final String UTF_8 = Text.defaultEncoding();
  private static final IOStreamsProvider _INSTANCE = new IOStreamsProvider();

  private static final class EmptyStream extends InputStream {

    @Override
    public int read() throws IOException {
      return -1;
    }
  }

  private static final class IgnoreClose extends FilterInputStream {

    public IgnoreClose(final InputStream in) {
      super(in);
    }

    @Override
    public void close() throws IOException {
      // no-op
    }
  }

  private static final class NullStream extends OutputStream {

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
      // no-op
    }

    @Override
    public void write(final int b) throws IOException {
      // no-op
    }

  }
    
  /**
   * Read-only seekable view over a byte array with its own position. It never closes, and write or
   * truncate throw NonWritableChannelException.
   */
  private static final class ReadOnlyByteArrayChannel implements SeekableByteChannel {
  
    private final byte[] bytes;
    private int position;
    
    ReadOnlyByteArrayChannel(final byte[] bytes ) {
        this.bytes = bytes;
        position = 0;
    }
    
    @Override
    public void close() throws IOException {
        // no-op
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public long position() throws IOException {
        return position;
    }

    @Override
    public SeekableByteChannel position(final long newPosition) throws IOException {
      // Positions past the end of the array are accepted, and a later read then returns -1. The
      // upper bound keeps the cast to int lossless.
      if (newPosition < 0 || newPosition >= Integer.MAX_VALUE) {
        throw new IllegalArgumentException();
      }
      position = (int) newPosition;
      return this;
    }

    @Override
    public int read(final ByteBuffer dst) throws IOException {
        final int dstAvailable = dst.remaining();
        final int contentAvailable = bytes.length - position;
        // Example: with 10 bytes, position 7 and 5 bytes of room in dst, amount is 3 and position
        // becomes 10, so the next call returns -1. With no room in dst but data left, it returns
        // 0.
        if (contentAvailable <= 0) {
            return -1;
        }
        final int amount = dstAvailable < contentAvailable
                                    ? dstAvailable : contentAvailable;
      dst.put(bytes, position, amount);
      position += amount;
      return amount;
    }

    @Override
    public long size() throws IOException {
      return bytes.length;
    }

    @Override
    public SeekableByteChannel truncate(final long size) throws IOException {
      throw new NonWritableChannelException();
    }

    @Override
    public int write(final ByteBuffer src) throws IOException {
      throw new NonWritableChannelException();
    }
  }
}
