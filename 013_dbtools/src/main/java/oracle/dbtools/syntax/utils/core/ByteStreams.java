/*
 * Converts between byte sources and sinks (streams, channels, arrays and text encoded as UTF-8)
 * through a singleton whose reading methods mostly funnel into copy(ReadableByteChannel,
 * WritableByteChannel) with an 8192-byte buffer. Buffer collects bytes in memory behind stream and
 * channel views. SequencedByteChannel reads several channels back to back as one. The uncloseable
 * wrapper lets a caller hand out a channel whose close leaves the target open. Text goes out
 * through ChannelWriter, which encodes each write as UTF-8 straight to a channel, and every text
 * conversion here uses UTF-8 rather than the platform default.
 */
package oracle.dbtools.syntax.utils.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.Spliterator;
import java.util.stream.Stream;

/**
 * Provides support for loading data to/from bytes streams and channels.
 */
@SuppressWarnings("PMD.BooleanGetMethodName")
public class ByteStreams {

	/**
	 * A functional interface used to defer appending to an
	 * {@link OutputStream}
	 *
	 * @see ByteStreams#asInputStream(OutputStreamAppender)
	 */
	public static interface OutputStreamAppender {

		/**
		 * Append something to the {@link OutputStream}
		 *
		 * @param out OutputStream
		 * @throws IOException if writing to out failed
		 */
		void append(OutputStream out) throws IOException;
	}

	/**
	 * Wraps a {@link ByteArrayOutputStream} and expands its interface to make
	 * dealing with buffered bytes a bit more fluent.
	 */
	public static class Buffer implements MaybeEmpty {

		/**
		 * Holds every byte written through either outputStream() or writableByteChannel(), since
		 * both views feed this one array stream.
		 */
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		/**
		 * Created once so that repeated writableByteChannel() calls share the same channel over
		 * bytes.
		 */
		private final WritableByteChannel writer = FlushableChannel.of(bytes);

		private Buffer() {
		}

		/**
		 * Discards buffered content but keeps the allocated space, so the Buffer can be refilled;
		 * it returns itself for chaining.
		 */
		public Buffer reset() {
			bytes.reset();
			return this;
		}

		/**
		 * Returns a fresh copy on each call, so later writes do not change an array already
		 * returned.
		 */
		public byte[] bytes() {
			return bytes.toByteArray();
		}

		/**
		 * Snapshot: the stream sees only the bytes present at the time of this call.
		 */
		public InputStream inputStream() {
			return new ByteArrayInputStream(bytes());
		}

		@Override
		public boolean isEmpty() {
			return bytes.size() == 0;
		}

		public OutputStream outputStream() {
			return bytes;
		}

		public ReadableByteChannel readableByteChannel() {
			return Channels.newChannel(inputStream());
		}

		public long size() {
			return bytes.size();
		}

		/**
		 * @see Object#toString()
		 */
		@Override
		public String toString() {
			// Decodes as UTF-8; malformed sequences become replacement characters instead of
			// raising an error.
			return new String(bytes(), StandardCharsets.UTF_8);
		}

		public WritableByteChannel writableByteChannel() {
			return writer;
		}

	}

	/**
	 * Writer that encodes each char chunk and writes it directly to the channel without buffering
	 * of its own; close and flush pass through to the channel.
	 */
	private static class ChannelWriter extends Writer {

		private final WritableByteChannel channel;

		ChannelWriter(WritableByteChannel channel) {
			this.channel = channel;
		}

		@Override
		public void close() throws IOException {
			channel.close();
		}

		@Override
		public void flush() throws IOException {
			FlushableChannel.flush(channel);
		}

		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
			// Encodes only the off..off+len slice, and the resulting buffer is positioned ready
			// for the channel to drain.
			final ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(cbuf, off, len));
			channel.write(bytes);
		}

	}

	/**
	 * Channel that is at end of stream from the start: read returns -1 even after close, and close
	 * only makes isOpen report false.
	 */
	@SuppressWarnings("PMD")
	private static class EmptyReadableChannel implements ReadableByteChannel {

		private boolean closed = false;

		@SuppressWarnings("PMD.CloseResource")
		@Override
		public void close() throws IOException {
			closed = true;
		}

		@Override
		public boolean isOpen() {
			return !closed;
		}

		@Override
		public int read(ByteBuffer dst) throws IOException {
			return -1;
		}

	}

	/**
	 * Presents the channels of a stream one after another as a single channel, pulling the next
	 * source lazily from the spliterator. With alsoClose set, each finished source is closed as
	 * the channel moves past it, and close() closes the current source and every untaken one.
	 * Without alsoClose, the caller keeps ownership of every source.
	 */
	@SuppressWarnings("PMD")
	private static class SequencedByteChannel implements ReadableByteChannel {

		private final Spliterator<ReadableByteChannel> sources;
		private final boolean alsoClose;
		/**
		 * The source being read. It is null once closed, or from the start when the stream was
		 * empty, and isOpen reports either case as closed.
		 */
		private ReadableByteChannel current;

		SequencedByteChannel(Stream<ReadableByteChannel> sources, boolean alsoClose) {
			this(sources.spliterator(), alsoClose);
		}

		SequencedByteChannel(Spliterator<ReadableByteChannel> sources, boolean alsoClose) {
			this.sources = sources;
			this.alsoClose = alsoClose;
			// Takes the first source eagerly; on an empty stream current stays null, so the
			// channel starts closed and read returns -1.
			this.sources.tryAdvance(next -> current = next);
		}

		/**
		 * Called by tryAdvance with the next source. It closes the finished source first only when
		 * alsoClose is set, and wraps the IOException so it can leave the lambda; read unwraps it
		 * again.
		 */
		private void advance(ReadableByteChannel next) {
			if (alsoClose) {
				try {
					current.close();
				} catch (final IOException e) {
					throw new UncheckedIOException(e);
				}
			}
			current = next;
		}

		/**
		 * Unchecked wrapper around close so it can be passed to forEachRemaining; close() unwraps
		 * the IOException again.
		 */
		private void close(ReadableByteChannel stream) {
			try {
				stream.close();
			} catch (final IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public boolean isOpen() {
			return current != null;
		}

		@SuppressWarnings("PMD.CloseResource")
		@Override
		public void close() throws IOException {
			// The current source and those not yet taken from the spliterator are closed here,
			// and only when alsoClose is set.
			if (isOpen()) {
				// current is cleared before anything is closed, so a second close() does nothing
				// and a failing close still leaves the channel reported as closed.
				final ReadableByteChannel last = current;
				current = null;
				if (alsoClose) {
					try {
						close(last);
						sources.forEachRemaining(this::close);
					} catch (final UncheckedIOException e) {
						throw e.getCause();
					}
				}
			}
		}

		@Override
		public int read(ByteBuffer dst) throws IOException {
			try {
				if (!isOpen()) {
					return -1;
				}
				// Each call reads each source at most once. It moves on after any read that leaves
				// room in dst and stops early only when dst fills. Example: sources of 3 and 5
				// bytes read into a 10-byte buffer return 8 in one call. The next call gets -1
				// from the last source and, with none left, returns -1.
				int totalRead = 0;
				int count;
				do {
					// stop once the destination is full; otherwise move on to the next source
					if ((count = current.read(dst)) != -1 && !dst.hasRemaining()) {
						totalRead += count;
						break;
					} else if (count > 0) {
						totalRead += count;
					}
				} while (sources.tryAdvance(this::advance));

				// Returns -1 only when the final read hit end of stream and nothing was read in
				// this call; otherwise it returns the byte count, which may be 0.
				return count == -1 && totalRead == 0 ? -1 : totalRead;
			} catch (final UncheckedIOException e) {
				throw e.getCause();
			}
		}
	}

	/**
	 * Chunk size shared by the byte copy and the char copy.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * The class has no instance fields, so one shared instance serves all callers.
	 */
	private static final ByteStreams INSTANCE = new ByteStreams();

	private ByteStreams() {
	}

	public static ByteStreams instance() {
		return INSTANCE;
	}

	public byte[] asByteArray(InputStream is) throws IOException {
		return asByteArray(Channels.newChannel(is));
	}

	/**
	 * Reads all data from the {@link ReadableByteChannel} and returns the results
	 * in the form of a byte array
	 *
	 * @param source ReadableByteChannel
	 * @return byte[]
	 * @throws IOException if reading from the channel resulted in an
	 *                     {@link IOException}
	 */
	public byte[] asByteArray(ReadableByteChannel source) throws IOException {
		// Drains the channel to its end into a new Buffer and copies out the bytes; this method
		// does not close the source.
		return buffer(source).bytes();
	}

	public ReadableByteChannel asChannel(byte[] bytes) {
		return asChannel(bytes, 0, bytes.length);
	}

	public ReadableByteChannel asChannel(CharSequence text) {
		return asChannel(text.toString().getBytes(StandardCharsets.UTF_8));
	}

	public ReadableByteChannel asChannel(byte[] bytes, int offset, int length) {
		return Channels.newChannel(asInputStream(bytes, offset, length));
	}

	public ReadableByteChannel asChannel(ByteBuffer bytes) {
		// Reads from the backing array, so array() throws for buffers without an accessible array.
		// The ByteBuffer's own position is left unchanged; for example, position 4 with 6
		// remaining gives a channel over array[4..9].
		return asChannel(bytes.array(), bytes.position(), bytes.remaining());
	}

	public InputStream asInputStream(byte[] bytes) {
		return asInputStream(bytes, 0, bytes.length);
	}

	public InputStream asInputStream(byte[] bytes, int offset, int length) {
		return new ByteArrayInputStream(bytes, offset, length);
	}

	/**
	 * Given an {@link OutputStreamAppender}, to which the content could be
	 * appended, return an InputStream that represents the equivalent of doing this.
	 *
	 * <p>
	 * <pre>
	 * <code>
	 * ByteArrayOutputStream out = new ByteArrayOutputStream();
	 * ((OutputStreamAppender) <em>client-code</em>).append(out);
	 * InputStream in = new ByteArrayInputStream(out.toByteArray());
	 * </code>
	 * </pre>
	 *
	 * @param appender OutputStreamAppender
	 * @return InputStream
	 * @throws IOException if an {@link IOException} is raised by the
	 *                     {@link OutputStreamAppender}
	 */
	public InputStream asInputStream(OutputStreamAppender appender) throws IOException {
		// The appender runs to completion before this returns, so all of its output is held in
		// memory. An exception from it propagates and no stream is returned.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		appender.append(bytes);
		return asInputStream(bytes.toByteArray());
	}

	public InputStream asInputStream(CharSequence text) {
		return asInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
	}

	public String asString(Readable text) throws IOException {
		final StringBuilder buffered = new StringBuilder();
		copy(text, buffered);
		return buffered.toString();
	}

	public String asString(InputStream is) throws IOException {
		final byte[] bytes = asByteArray(is);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public String asString(ReadableByteChannel channel) throws IOException {
		final byte[] bytes = asByteArray(channel);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public String asString(OutputStreamAppender appender) throws IOException {
		return asString(asInputStream(appender));
	}

	public Buffer buffer(InputStream is) throws IOException {
		final ReadableByteChannel source = Channels.newChannel(is);
		return buffer(source);
	}

	public Buffer buffer(ReadableByteChannel source) throws IOException {
		final Buffer buffer = buffer();
		copy(source, buffer.writableByteChannel());
		return buffer;
	}

	public Buffer buffer() {
		return new Buffer();
	}

	/**
	 * Returns -1 if either argument is null, otherwise the number of chars appended. Each chunk of
	 * up to 8192 chars is appended whole, as the CharBuffer's remaining window.
	 */
	public long copy(Readable source, Appendable destination) throws IOException {
		if (source != null && destination != null) {
			long length = 0;
			final CharBuffer buffer = CharBuffer.allocate(BUFFER_SIZE);
			while (source.read(buffer) != -1) {
				buffer.flip();
				while (buffer.hasRemaining()) {
					final int remaining = buffer.remaining();
					// append reads the buffer as a CharSequence without moving its position, so
					// the position is advanced by hand afterwards; without that step the inner
					// loop would not end.
					destination.append(buffer);
					length += remaining;
					buffer.position(buffer.position() + remaining);
				}
				buffer.clear();
			}
			buffer.flip();
			while (buffer.hasRemaining()) {
				destination.append(buffer);
			}
			return length;
		} else {
			return -1;
		}
	}

	/**
	 * Returns -1 if either side is null; otherwise it wraps both streams as channels and copies.
	 * This method closes neither stream.
	 */
	public long copy(InputStream is, OutputStream os) throws IOException {
		if (is != null && os != null) {
			final ReadableByteChannel source = Channels.newChannel(is);
			final WritableByteChannel destination = FlushableChannel.of(os);
			return copy(source, destination);
		} else {
			return -1;
		}
	}

	/**
	 * Returns the number of bytes the destination accepted. The inner loop repeats write until the
	 * chunk is drained, because a channel may take fewer bytes than offered. A read of 0 bytes
	 * leaves nothing to write, and the outer loop reads again.
	 */
	public long copy(ReadableByteChannel source, WritableByteChannel destination) throws IOException {
		long length = 0;
		final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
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

	/**
	 * A new instance on each call, because each carries its own closed flag.
	 */
	public ReadableByteChannel emptyChannel() {
		return new EmptyReadableChannel();
	}

	public Reader reader(InputStream content) {
		return new InputStreamReader(content, StandardCharsets.UTF_8);
	}

	/**
	 * Decodes the channel's bytes as UTF-8; closing the reader closes the channel through the
	 * adapter stream.
	 */
	public Reader reader(ReadableByteChannel content) {
		return reader(Channels.newInputStream(content));
	}

	public ReadableByteChannel sequence(Stream<ReadableByteChannel> sources) {
		return new SequencedByteChannel(sources, false);
	}

	public ReadableByteChannel sequence(Stream<ReadableByteChannel> sources, boolean close) {
		return new SequencedByteChannel(sources, close);
	}

	/**
	 * Avoids stacking wrappers: a channel that is already uncloseable comes back as is.
	 */
	public WritableByteChannel uncloseable(WritableByteChannel out) {
		if (out instanceof UncloseableWritableByteChannel) {
			return out;
		} else {
			return new UncloseableWritableByteChannel(out);
		}
	}

	public Writer writer(OutputStream content) {
		return writer(FlushableChannel.of(content));
	}

	/**
	 * Defaults to an uncloseable wrapper, so closing the returned Writer leaves content open; pass
	 * closeable=true to hand over ownership.
	 */
	public Writer writer(WritableByteChannel content) {
		return writer(content, false);
	}

	public Writer writer(WritableByteChannel content, boolean closeable) {
		final WritableByteChannel channel = closeable ? content : uncloseable(content);
		final ChannelWriter writer = new ChannelWriter(channel);
		return writer;
	}

	public WritableByteChannel nullChannel() {
		return FlushableChannel.nullChannel();
	}

	@SuppressWarnings("PMD")
	private static final class UncloseableOutputStream extends FilterOutputStream {
		UncloseableOutputStream(OutputStream out) {
			super(out);
		}

		/**
		 * @see FilterOutputStream#close()
		 */
		@SuppressWarnings({"PMD.EmptyMethodInAbstractClassShouldBeAbstract",
			"PMD.UnnecessaryVarargs",
			"PMD.CloseResource"})
		@Override
		public void close() {
			// leaves the underlying stream open
		}
	}

	/**
	 * Forwards write and isOpen to target but ignores close, so target stays owned by whoever
	 * created it.
	 */
	@SuppressWarnings("PMD")
	private static final class UncloseableWritableByteChannel implements WritableByteChannel {
		private final WritableByteChannel target;

		UncloseableWritableByteChannel(WritableByteChannel target) {
			this.target = target;
		}

		@Override
		public boolean isOpen() {
			return target.isOpen();
		}

		@SuppressWarnings({"PMD.EmptyMethodInAbstractClassShouldBeAbstract",
			"PMD.UnnecessaryVarargs",
			"PMD.CloseResource"})
		@Override
		public void close() {
			// leaves the underlying channel open
		}

		@Override
		public int write(ByteBuffer src) throws IOException {
			return target.write(src);
		}

		@Override
		public String toString() {
			return target.toString();
		}
	}
}
