/*
 * Defines lookup by TypeQualifier as the single abstract method, select. The other methods are
 * built on it: selection by class or by class plus qualifier annotations, a required lookup that
 * throws, an optional lookup that returns null, and unboxing accessors for primitive values. The
 * locator for a request is kept as a request attribute under INSTANCE_LOCATOR_ATTRIBUTE.
 */
package oracle.dbtools.plugin.api.di;

import java.lang.annotation.Annotation;

import oracle.dbtools.plugin.api.types.TypeDependencyNotAvailableException;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Finds the instances available for a service.
 */
public interface InstanceLocator {

	/**
	 * The request attribute under which the locator for a request is stored.
	 */
	String INSTANCE_LOCATOR_ATTRIBUTE = InstanceLocator.class.getName();

	/**
	 * A locator that has no instances at all.
	 */
	static InstanceLocator empty() {
		// Delegates to Instances, so every empty locator comes from the same place.
		return Instances.empty();
	}

	/**
	 * Selects the instances matching the qualifier. Never null; an unmatched qualifier gives an
	 * unsatisfied provider.
	 */
	<T> InstanceProvider<T> select(TypeQualifier<T> qualifier);

	/**
	 * Selects the instances that provide the given type.
	 */
	default <T> InstanceProvider<T> select(Class<T> type) {
		return select(TypeQualifier.provides(type));
	}

	/**
	 * Selects the instances that provide the given type under the qualifier among the given
	 * annotations, such as {@code @Named}; without one, the unnamed providers.
	 */
	default <T> InstanceProvider<T> select(Class<T> type, Annotation... qualifiers) {
		return select(TypeQualifier.from(type, qualifiers));
	}

	/**
	 * The first instance that provides the given type.
	 *
	 * @throws TypeDependencyNotAvailableException when there is none
	 */
	default <T> T get(Class<T> type) throws TypeDependencyNotAvailableException {
		// Ends in get() on the selection, just as required does, so a missing type throws instead
		// of returning null.
		return select(type).get();
	}

	/**
	 * The first instance matching the qualifier.
	 *
	 * @throws TypeDependencyNotAvailableException when there is none
	 */
	default <T> T required(TypeQualifier<T> qualifier) throws TypeDependencyNotAvailableException {
		return select(qualifier).get();
	}

	/**
	 * The first instance matching the qualifier, or null when there is none.
	 */
	default <T> T optional(TypeQualifier<T> qualifier) {
		// getOrNull checks isUnsatisfied first, so an unmatched qualifier yields null instead of
		// the exception that get would throw.
		return select(qualifier).getOrNull();
	}

	/**
	 * These accessors go through required, so a missing value throws
	 * TypeDependencyNotAvailableException instead of falling back to false or zero; the boxed
	 * result is then unboxed.
	 */
	default boolean booleanValue(TypeQualifier<Boolean> qualifier) {
		return required(qualifier);
	}

	default byte byteValue(TypeQualifier<Byte> qualifier) {
		return required(qualifier);
	}

	default char charValue(TypeQualifier<Character> qualifier) {
		return required(qualifier);
	}

	default double doubleValue(TypeQualifier<Double> qualifier) {
		return required(qualifier);
	}

	default float floatValue(TypeQualifier<Float> qualifier) {
		return required(qualifier);
	}

	default int intValue(TypeQualifier<Integer> qualifier) {
		return required(qualifier);
	}

	default long longValue(TypeQualifier<Long> qualifier) {
		return required(qualifier);
	}

	default short shortValue(TypeQualifier<Short> qualifier) {
		return required(qualifier);
	}
}
