/*
 * Throws UnsupportedOperationException naming the method that called it.
 */
package oracle.dbtools.http.servlet;

/**
 * Fails the calls a synthetic request or response does not support.
 */
final class Unimplemented {

	private Unimplemented() {
	}

	/**
	 * @throws UnsupportedOperationException always
	 */
	static void unimplemented() {
		// Frame 0 is this method, so frame 1 is the caller whose name goes in the message.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		throw new UnsupportedOperationException(caller.getClassName() + "." + caller.getMethodName());
	}
}
