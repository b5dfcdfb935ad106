package oracle.dbtools.common.functions;

/**
 * Holds the real cause of a failure reported through a wrapper exception.
 */
public final class ExceptionHolder {
	private final Throwable cause;

	ExceptionHolder(Throwable cause) {
		this.cause = cause;
	}

	/**
	 * @return the cause
	 */
	public Throwable cause() {
		return cause;
	}

	/**
	 * @return true if the cause is of the type
	 */
	public boolean holds(Class<? extends Throwable> type) {
		return type.isInstance(cause);
	}

	/**
	 * @return the cause as the type
	 * @throws ClassCastException if it is not of that type
	 */
	public <E extends Throwable> E as(Class<E> type) {
		return type.cast(cause);
	}
}
