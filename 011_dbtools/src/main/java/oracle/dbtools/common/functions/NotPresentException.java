package oracle.dbtools.common.functions;

/**
 * Carries an absent value out of a cache loader, so that the cache does not keep it.
 */
final class NotPresentException extends Exception {
	private static final long serialVersionUID = 1L;

	private final transient MaybeValid<?> value;

	NotPresentException(MaybeValid<?> value) {
		super(null, value.error(), false, false);
		this.value = value;
	}

	MaybeValid<?> value() {
		return value;
	}
}
