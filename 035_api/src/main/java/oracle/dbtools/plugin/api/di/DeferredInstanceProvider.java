/*
 * Holds a locator and a qualifier and passes every provider call to a fresh
 * locator.select(qualifier). Nothing is cached, so each call sees what the locator holds at that
 * moment. Only qualifier() and locator() answer without selecting.
 */
package oracle.dbtools.plugin.api.di;

import java.util.Iterator;
import java.util.Objects;

import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * A provider that selects its instances from a locator only when asked, each time it is asked.
 * It lets one scope refer to instances that another locator resolves later.
 */
public class DeferredInstanceProvider<T> implements InstanceProvider<T> {

	public static <T> DeferredInstanceProvider<T> using(InstanceLocator locator, TypeQualifier<T> qualifier) {
		return new DeferredInstanceProvider<>(locator, qualifier);
	}

	private final InstanceLocator locator;
	private final TypeQualifier<T> qualifier;

	private DeferredInstanceProvider(InstanceLocator locator, TypeQualifier<T> qualifier) {
		this.locator = Objects.requireNonNull(locator);
		this.qualifier = Objects.requireNonNull(qualifier);
	}

	@Override
	public T get() {
		// Throws just as the selected provider does when nothing matches.
		return resolve().get();
	}

	@Override
	public boolean hasMultiple() {
		return resolve().hasMultiple();
	}

	@Override
	public boolean isUnsatisfied() {
		return resolve().isUnsatisfied();
	}

	@Override
	public Iterator<T> iterator() {
		// get, hasMultiple and iterator each select again, so two calls may be answered by
		// different selections.
		return resolve().iterator();
	}

	/**
	 * The locator the instances are selected from.
	 */
	public InstanceLocator locator() {
		return locator;
	}

	@Override
	public TypeQualifier<T> qualifier() {
		return qualifier;
	}

	@Override
	public String toString() {
		return "DeferredInstanceProvider [qualifier=" + qualifier + "]";
	}

	/**
	 * The single place where selection happens.
	 */
	private InstanceProvider<T> resolve() {
		return locator.select(qualifier);
	}
}
