package oracle.dbtools.common.logging;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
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
	public static PrintWriter out(OutputStream out) {
		return writer(out);
	}

	/**
	 * @return a writer over the stream that flushes each line
	 */
	public static PrintWriter err(OutputStream err) {
		return writer(err);
	}

	/**
	 * @return true if the stream is the standard output or error of the process
	 */
	public static boolean isSystem(OutputStream stream) {
		return stream == System.out || stream == System.err;
	}

	private static PrintWriter writer(OutputStream stream) {
		return new PrintWriter(new OutputStreamWriter(stream, Charset.defaultCharset()), true);
	}
}
