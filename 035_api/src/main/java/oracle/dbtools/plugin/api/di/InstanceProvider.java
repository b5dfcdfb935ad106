/*
 * Extends Provider, Supplier and Iterable, so one object serves injection points, functional
 * callers and loops alike; a single get() satisfies both Provider and Supplier. getOrNull,
 * isAvailable and stream are built on the abstract get, isUnsatisfied and iteration.
 */
package oracle.dbtools.plugin.api.di;

import jakarta.inject.Provider;

import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import oracle.dbtools.plugin.api.types.TypeDependencyNotAvailableException;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * The instances that a {@link InstanceLocator} found for a {@link TypeQualifier}. Iteration
 * yields every match; {@link #get()} yields the first, and throws when there is none.
 */
public interface InstanceProvider<T> extends Provider<T>, Supplier<T>, Iterable<T> {

	/**
	 * The first matching instance.
	 *
	 * @throws TypeDependencyNotAvailableException when there is no match
	 */
	@Override
	T get() throws TypeDependencyNotAvailableException;

	/**
	 * The first matching instance, or null when there is none.
	 */
	default T getOrNull() {
		// Asks isUnsatisfied before get, so the exception for no match is never thrown from here.
		return isUnsatisfied() ? null : get();
	}

	/**
	 * True when more than one instance matches.
	 */
	boolean hasMultiple();

	/**
	 * True when at least one instance matches.
	 */
	default boolean isAvailable() {
		return !isUnsatisfied();
	}

	/**
	 * True when no instance matches.
	 */
	boolean isUnsatisfied();

	/**
	 * The qualifier the instances were selected with.
	 */
	TypeQualifier<T> qualifier();

	/**
	 * The matching instances in order.
	 */
	default Stream<T> stream() {
		// A sequential stream over the Iterable's default spliterator, so the order follows
		// iterator().
		return StreamSupport.stream(spliterator(), false);
	}
}
