package oracle.dbtools.common.functions;

/**
 * The outcome of obtaining a value: the value, or the error that prevented it.
 */
public interface HasValidity<V> {

	/**
	 * @return the error of an invalid outcome, <code>null</code> otherwise
	 */
	Throwable error();

	/**
	 * @return the error, or the first error in its chain of causes, of the given type
	 * @throws IllegalStateException if there is no error of the type
	 */
	default <E extends Throwable> E errorAs(Class<E> type) {
		for (Throwable t = error(); t != null; t = t.getCause()) {
			if (type.isInstance(t)) {
				return type.cast(t);
			}
		}
		throw new IllegalStateException("No error of type " + type.getName(), error());
	}

	/**
	 * @return the value of a valid outcome
	 * @throws Exception the error of an invalid outcome
	 */
	V get() throws Exception;

	/**
	 * @return the kind of outcome
	 */
	Validity validity();

	/**
	 * @return true for a valid outcome
	 */
	default boolean isValid() {
		return Validity.VALID == validity();
	}
}
