package oracle.dbtools.plugin.api.types;

import jakarta.inject.Provider;

import java.util.function.Supplier;

/**
 * Captures the result of {@link TypeReflection#using(oracle.dbtools.plugin.api.di.InstanceLocator)} so clients can verify
 * whether the dependencies of the type are satisfied by the given locator before obtaining an instance.
 */
public interface TypeProvider<T> extends Provider<T>, Supplier<T> {

	/**
	 * Redeclared so that the get methods of Provider and Supplier resolve to one abstract method,
	 * letting a single implementation serve as either.
	 */
	@Override
	 T get();
	
	boolean dependenciesSatisfied();
	
}
