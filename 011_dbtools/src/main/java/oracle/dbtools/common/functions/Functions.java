package oracle.dbtools.common.functions;

import java.util.concurrent.Callable;

/**
 * Adapters between functional types.
 */
public final class Functions {
	private Functions() {
	}

	/**
	 * @return the callable as a {@link CheckedSupplier}
	 */
	public static <V> CheckedSupplier<V> checked(final Callable<V> callable) {
		return callable::call;
	}
}
