/*
 * Both public factories go through writer, which picks the wrapping for the target. The two shared
 * writers made by system at class load stand for the process's own streams.
 */
package oracle.dbtools.common.logging;

import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Writers over the standard output and error streams of the process, or over streams that stand
 * in for them.
 */
public final class SystemStreams {
	private SystemStreams() {
	}

	/**
	 * @return a writer over the stream that flushes each line
	 */
	public static PrintWriter out(Appendable out) {
		return writer(out);
	}

	/**
	 * @return a writer over the stream that flushes each line
	 */
	public static PrintWriter err(Appendable err) {
		return writer(err);
	}

	/**
	 * @return true if the stream is the standard output or error of the process
	 */
	public static boolean isSystem(PrintWriter stream) {
		// The test is by identity only, so a separate writer over System.out is not recognised.
		return stream != null && (stream == OUT || stream == ERR);
	}

	/**
	 * System.out and System.err get one shared writer each, so isSystem can recognise them; a
	 * PrintWriter is used as it is; another writer or stream is wrapped; any other Appendable gets
	 * each write appended.
	 */
	private static PrintWriter writer(Appendable target) {
		// These checks must come before the OutputStream case. System.out and System.err are
		// OutputStreams and would otherwise get a fresh writer that isSystem rejects.
		if (target == System.out) {
			return OUT;
		}
		if (target == System.err) {
			return ERR;
		}
		if (target instanceof PrintWriter) {
			return (PrintWriter) target;
		}
		if (target instanceof Writer) {
			// true turns on flushing for println, printf and format.
			return new PrintWriter((Writer) target, true);
		}
		if (target instanceof OutputStream) {
			// Characters are encoded with the platform's default charset.
			return new PrintWriter(new OutputStreamWriter((OutputStream) target, Charset.defaultCharset()), true);
		}
		return new PrintWriter(new Writer() {
			@Override
			public void write(char[] chars, int offset, int length) throws IOException {
				target.append(new String(chars, offset, length));
			}

			@Override
			public void flush() throws IOException {
				// Appendables that cannot flush are left as they are.
				if (target instanceof Flushable) {
					((Flushable) target).flush();
				}
			}

			@Override
			public void close() throws IOException {
				// Closing only flushes; the target is never closed.
				flush();
			}
		}, true);
	}

	/**
	 * Writes straight through to the print stream, which flushes each write, so nothing is left
	 * unwritten when the process ends.
	 */
	private static PrintWriter system(java.io.PrintStream stream) {
		return new PrintWriter(new Writer() {
			@Override
			public void write(char[] chars, int offset, int length) {
				stream.print(new String(chars, offset, length));
			}

			@Override
			public void flush() {
				stream.flush();
			}

			@Override
			public void close() {
				// Flushes rather than closes, so closing OUT or ERR leaves System.out and
				// System.err open.
				stream.flush();
			}
		}, true);
	}

	/**
	 * OUT and ERR wrap the streams that were set when this class loaded.
	 */
	private static final PrintWriter OUT = system(System.out);
	private static final PrintWriter ERR = system(System.err);
}
