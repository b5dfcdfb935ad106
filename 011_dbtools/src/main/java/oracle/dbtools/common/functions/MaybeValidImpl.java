package oracle.dbtools.common.functions;

import java.time.Clock;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;

import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * A {@link MaybeValid} that remembers when it was obtained, so that an invalid value can tell when
 * it is worth obtaining again.
 */
public final class MaybeValidImpl<V> implements MaybeValid<V> {
	private final transient Clock clock;
	private final Validity validity;
	private final V value;
	private final Throwable error;
	private final long timestamp;
	private final TimeDuration retryInterval;

	private MaybeValidImpl(Clock clock, Validity validity, V value, Throwable error, long timestamp, TimeDuration retryInterval) {
		this.clock = clock;
		this.validity = validity;
		this.value = value;
		this.error = error;
		this.timestamp = timestamp;
		this.retryInterval = retryInterval;
	}

	static <V> MaybeValidImpl<V> valid(Clock clock, V value) {
		return new MaybeValidImpl<>(clock, Validity.VALID, value, null, clock.millis(), null);
	}

	static <V> MaybeValidImpl<V> invalid(Clock clock, Throwable error) {
		return new MaybeValidImpl<>(clock, Validity.INVALID, null, error, clock.millis(), null);
	}

	static <V> MaybeValidImpl<V> notPresent(Clock clock, Throwable reason) {
		return new MaybeValidImpl<>(clock, Validity.NOT_PRESENT, null, reason, clock.millis(), null);
	}

	/**
	 * @return a loader that obtains a value from the supplier
	 */
	public static <V> Loader<V> loader(Clock clock, CheckedSupplier<V> supplier) {
		return new Loader<>(clock, supplier);
	}

	@Override
	public Throwable error() {
		return error;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E extends Throwable> E errorAs(Class<E> type) {
		for (Throwable t = error; t != null; t = t.getCause()) {
			if (type.isInstance(t)) {
				return (E) t;
			}
			if (t.getCause() == t) {
				break;
			}
		}
		throw new IllegalStateException("No " + type.getName() + " in: " + error, error);
	}

	@Override
	public V get() {
		switch (validity) {
		case VALID:
			return value;
		case INVALID:
			throw new IllegalStateException(error);
		default:
			throw new NoSuchElementException(error == null ? null : error.getMessage());
		}
	}

	/**
	 * @return a copy of this value made invalid by the error, obtained at the same time
	 */
	@Override
	public MaybeValidImpl<V> invalid(Throwable error) {
		return new MaybeValidImpl<>(clock, Validity.INVALID, null, error, timestamp, retryInterval);
	}

	/**
	 * @return true if this is invalid and its retry interval, if any, has passed since it was
	 *         obtained
	 */
	public boolean shouldRetry() {
		if (Validity.INVALID != validity) {
			return false;
		}
		return retryInterval == null || clock.millis() - timestamp >= retryInterval.toMillis();
	}

	@Override
	public long timestamp() {
		return timestamp;
	}

	@Override
	public <U> MaybeValid<U> transform(Function<? super V, ? extends U> transform) {
		if (Validity.VALID == validity) {
			return new MaybeValidImpl<U>(clock, validity, transform.apply(value), null, timestamp, retryInterval);
		}
		return new MaybeValidImpl<U>(clock, validity, null, error, timestamp, retryInterval);
	}

	@Override
	public Validity validity() {
		return validity;
	}

	@Override
	public String toString() {
		return "MaybeValid [" + validity + (Validity.VALID == validity ? ", value=" + value : ", error=" + error) + "]";
	}

	/**
	 * Obtains a value: a value gives a valid outcome, an exception of a type that indicates absence
	 * gives an absent outcome, any other exception an invalid one.
	 */
	public static final class Loader<V> {
		private final Clock clock;
		private final CheckedSupplier<V> supplier;
		private final Set<Class<?>> notPresentErrorTypes = new LinkedHashSet<>();
		private TimeDuration retryInterval;

		private Loader(Clock clock, CheckedSupplier<V> supplier) {
			this.clock = clock;
			this.supplier = supplier;
		}

		public Loader<V> notPresentIndicatedBy(Collection<Class<?>> errorTypes) {
			notPresentErrorTypes.addAll(errorTypes);
			return this;
		}

		public Loader<V> retryAfter(TimeDuration retryInterval) {
			this.retryInterval = retryInterval;
			return this;
		}

		public MaybeValidImpl<V> load() {
			try {
				V value = supplier.get();
				return new MaybeValidImpl<>(clock, Validity.VALID, value, null, clock.millis(), retryInterval);
			} catch (Exception e) {
				Validity validity = notPresent(e) ? Validity.NOT_PRESENT : Validity.INVALID;
				return new MaybeValidImpl<>(clock, validity, null, e, clock.millis(), retryInterval);
			}
		}

		private boolean notPresent(Throwable e) {
			for (Class<?> type : notPresentErrorTypes) {
				if (type.isInstance(e)) {
					return true;
				}
			}
			return false;
		}
	}
}
