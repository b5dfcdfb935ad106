package oracle.dbtools.common.functions;

/**
 * The outcome of obtaining a value.
 */
public enum Validity {
	/** The value was obtained. */
	VALID,
	/** Obtaining the value failed. */
	INVALID,
	/** There is no such value. */
	NOT_PRESENT;

	/**
	 * @return true unless there is no such value
	 */
	public boolean isPresent() {
		return this != NOT_PRESENT;
	}

	/**
	 * @return true if the value was obtained
	 */
	public boolean isValid() {
		return this == VALID;
	}
}
