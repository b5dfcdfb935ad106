package oracle.dbtools.common.functions;

import java.time.Clock;
import java.util.function.Function;

/**
 * A value that is either valid, or invalid with the error that prevented it, or not present. Each
 * records when it was obtained.
 */
public interface MaybeValid<V> extends HasValidity<V> {

	/**
	 * @return the value of a valid outcome
	 * @throws IllegalStateException carrying the error of an invalid outcome
	 * @throws java.util.NoSuchElementException if there is no value
	 */
	@Override
	V get();

	/**
	 * @return the error, or the first error in its chain of causes, of the given type
	 * @throws IllegalStateException if there is no error of the type
	 */
	<E extends Throwable> E errorAs(Class<E> type);

	/**
	 * @return this outcome made invalid by the error, obtained at the same time
	 */
	MaybeValid<V> invalid(Throwable error);

	/**
	 * @return the time in milliseconds when the outcome was obtained
	 */
	long timestamp();

	/**
	 * @return the outcome with a valid value transformed, invalid and absent outcomes as they are
	 */
	<U> MaybeValid<U> transform(Function<? super V, ? extends U> transform);

	/**
	 * @return a valid outcome
	 */
	static <V> MaybeValid<V> valid(Clock clock, V value) {
		return MaybeValidImpl.valid(clock, value);
	}

	/**
	 * @return an invalid outcome
	 */
	static <V> MaybeValid<V> invalid(Clock clock, Class<V> type, Throwable error) {
		return MaybeValidImpl.invalid(clock, error);
	}

	/**
	 * @return a loader that obtains a value from the supplier, keeping a failure as an invalid
	 *         outcome
	 */
	static <V> MaybeValidImpl.Loader<V> loader(Clock clock, CheckedSupplier<V> supplier) {
		return MaybeValidImpl.loader(clock, supplier);
	}

	/**
	 * @return an absent outcome
	 */
	static <V> MaybeValid<V> notPresent(Clock clock, Throwable reason) {
		return MaybeValidImpl.notPresent(clock, reason);
	}
}
