package oracle.dbtools.common.errors;

/**
 * Recognises failures of the database network layer, <code>oracle.net.ns.NetException</code>
 * and its subclasses, without depending on the driver.
 */
public final class NetExceptions {
	private static final String NET_EXCEPTION = "oracle.net.ns.NetException";

	private NetExceptions() {
	}

	/**
	 * @return whether the throwable or one of its causes is a network layer exception
	 */
	public static boolean hasNetExceptionRootCause(Throwable t) {
		for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
			for (Class<?> type = c.getClass(); type != null; type = type.getSuperclass()) {
				if (NET_EXCEPTION.equals(type.getName())) {
					return true;
				}
			}
		}
		return false;
	}
}
