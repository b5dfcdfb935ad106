package oracle.dbtools.common.functions;

/**
 * Supplies a value, or fails with a checked exception.
 */
@FunctionalInterface
public interface CheckedSupplier<V> {
	V get() throws Exception;
}
