package oracle.dbtools.common.functions;

import java.util.function.Supplier;

/**
 * Supplies a value that may fail to be obtained; failures are returned, never thrown.
 */
@FunctionalInterface
public interface MaybeValidSupplier<V> extends Supplier<MaybeValid<V>> {
	@Override
	MaybeValid<V> get();
}
