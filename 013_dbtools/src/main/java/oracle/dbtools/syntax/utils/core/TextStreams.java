/*
 * Adapts between the character types Readable, Reader, Appendable and Writer through a singleton,
 * mostly by wrapping one in a small private class. A CharSequence becomes a Readable, any Readable
 * becomes a Reader, and any Appendable becomes a Writer. Uncloseable and discarding writers cover
 * the ownership and sink cases. Closing a wrapper closes its target only when that target is
 * AutoCloseable, through the shared close helper. Char copying is delegated to ByteStreams.
 */
package oracle.dbtools.syntax.utils.core;

import java.io.FilterReader;
import java.io.FilterWriter;
import java.io.Flushable;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.CharBuffer;

/**
 * Utilities for working with character streams and text content.
 */
public class TextStreams {

	/**
	 * Writer that appends each chunk to an Appendable and flushes it only if it is Flushable.
	 * toString exposes the target's text, which is how textWriter output is read back.
	 */
	private static class AppendableWriter extends Writer {
		private final Appendable content;

		AppendableWriter(Appendable content) {
			this.content = content;
		}

		@Override
		public void close() throws IOException {
			// Flushes first so content reaches the target before it is closed; a StringBuilder
			// target is neither Flushable nor AutoCloseable, so both steps do nothing for it.
			flush();
			TextStreams.close(content);
		}

		@Override
		public void flush() throws IOException {
			if (content instanceof Flushable) {
				((Flushable) content).flush();
			}
		}

		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
			final CharBuffer csq = CharBuffer.wrap(cbuf, off, len);
			content.append(csq);
		}

		/**
		 * @see Object#toString()
		 */
		@Override
		public String toString() {
			return content.toString();
		}
	}

	/**
	 * Readable view that copies out a CharSequence's chars in order, keeping its read position in
	 * the wrapping CharBuffer.
	 */
	private static class CharSequenceReadable implements Readable, AutoCloseable {
		private final CharSequence content;
		private final transient int start = 0;
		private final transient CharBuffer source;

		CharSequenceReadable(CharSequence content) {
			this.content = content;
			source = CharBuffer.wrap(content);
		}

		@Override
		public void close() throws IOException {
			// Closes the content only if the sequence itself is AutoCloseable.
			TextStreams.close(content);
		}

		/**
		 * @see Object#toString()
		 */
		@Override
		public String toString() {
			return content.toString();
		}

		/**
		 * Returns 0 when the destination is full, -1 once the content is used up, and otherwise
		 * the count copied; for example, 10 chars read through a 4-char buffer give 4, 4, 2, then
		 * -1.
		 */
		@Override
		public int read(CharBuffer buffer) throws IOException {
			final int length = buffer.remaining();
			if (length > 0) {
				final int available = source.remaining();
				if (available <= 0) {
					return -1;
				}
				final int size = Math.min(length, available);
				// slice starts at the current read position, and limit caps it to what fits, so
				// put cannot overflow the destination.
				final CharBuffer slice = source.slice().limit(size);
				buffer.put(slice);
				// Advanced by hand because put drained the slice, not source.
				source.position(source.position() + size);
				return size;
			}
			return 0;
		}
	}

	@SuppressWarnings("PMD")
	private static final class ReadableReader extends Reader {
		private final Readable target;

		private ReadableReader(Readable target) {
			this.target = target;
		}

		@Override
		public void close() throws IOException {
			TextStreams.close(target);
		}

		@Override
		public int read(char[] buffer, int offset, int length) throws IOException {
			final CharBuffer buf = CharBuffer.wrap(buffer, offset, length);
			final int count = target.read(buf);
			return count;
		}
	}

	@SuppressWarnings("PMD")
	private static class UncloseableReader extends FilterReader {
		UncloseableReader(Reader in) {
			super(in);
		}

		/**
		 * @see FilterReader#close()
		 */
		@SuppressWarnings({"PMD.EmptyMethodInAbstractClassShouldBeAbstract",
			"PMD.CloseResource",
			"PMD.UnnecessaryVarargs"})
		@Override
		public void close() {
			// leaves the underlying reader open
		}

	}

	@SuppressWarnings("PMD")
	private static class UncloseableWriter extends FilterWriter {
		UncloseableWriter(Writer out) {
			super(out);
		}

		/**
		 * @see FilterWriter#close()
		 */
		@SuppressWarnings({
			"PMD.EmptyMethodInAbstractClassShouldBeAbstract",
			"PMD.CloseResource",
			"PMD.UnnecessaryVarargs" })
		@Override
		public void close() {
			// leaves the underlying writer open
		}

	}

	/**
	 * Writer that discards everything; nullWriter returns a new one on each call.
	 */
	private static class NullWriter extends Writer {

		/**
		 * @see Writer#close()
		 * @suppress
		 */
		@Override
		public void close() throws IOException {
			// NOOP
		}

		/**
		 * @see Writer#flush()
		 * @suppress
		 */
		@Override
		public void flush() throws IOException {
			// NOOP
		}

		/**
		 * @see Writer#write(char[], int, int)
		 * @suppress
		 */
		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
			// NOOP
		}

	}

	private static final TextStreams INSTANCE = new TextStreams();

	private TextStreams() {
	}

	public static TextStreams instance() {
		return INSTANCE;
	}

	/**
	 * Closes target only if it is AutoCloseable. IOException and runtime exceptions pass through
	 * unchanged, and any other checked exception is wrapped in IOException, so callers need
	 * declare only IOException.
	 */
	private static void close(Object target) throws IOException {
		if (target instanceof AutoCloseable) {
			try {
				((AutoCloseable) target).close();
			} catch (final IOException e) {
				throw e;
			} catch (final RuntimeException e) {
				throw e;
			} catch (final Exception e) {
				throw new IOException(e);
			}
		}
	}

	public Readable asReadable(CharSequence content) {
		return new CharSequenceReadable(content);
	}

	public Reader asReader(CharSequence content) {
		return asReader(asReadable(content));
	}

	public Reader asReader(Readable content) {
		// A Readable that is already a Reader comes back as is, so closing the result closes the
		// caller's reader too.
		if (content instanceof Reader) {
			return (Reader) content;
		} else {
			return new ReadableReader(content);
		}
	}

	public Writer asWriter(Appendable content) {
		// A Writer comes back as is, so closing the result closes the caller's writer.
		if (content instanceof Writer) {
			return (Writer) content;
		} else {
			return new AppendableWriter(content);
		}
	}

	public Writer nullWriter() {
		return new NullWriter();
	}

	/**
	 * Writer over a new StringBuilder; its toString returns the text written so far.
	 */
	public Writer textWriter() {
		return asWriter(new StringBuilder());
	}

	public Writer uncloseable(Writer writer) {
		if (writer instanceof UncloseableWriter) {
			return writer;
		} else {
			return new UncloseableWriter(writer);
		}
	}

	public Reader uncloseable(Reader reader) {
		if (reader instanceof UncloseableReader) {
			return reader;
		} else {
			return new UncloseableReader(reader);
		}
	}

	/**
	 * Delegates to the char copy in ByteStreams, which returns -1 if either argument is null.
	 */
	public long copy(Readable source, Appendable destination) throws IOException {
		return ByteStreams.instance().copy(source, destination);
	}

	/**
	 * Convert a {@link Readable} into a {@link String}.
	 *
	 * @param readable Readable
	 * @return String
	 * @throws IOException if an {@link IOException} was raised when reading from
	 *                     the {@link Readable}.
	 */
	public String toString(Readable readable) throws IOException {
		// toString is taken inside the block; closing the StringBuilder-backed writer changes
		// nothing, and the readable itself is not closed here.
		try (Writer text = textWriter()) {
			copy(asReader(readable), text);
			return text.toString();
		}
	}

}
