package oracle.dbtools.plugin.api.types;

import oracle.dbtools.plugin.api.di.InstanceLocator;

/**
 * Implementers will generally be stateless. This captures the mechanism by which an instance of a
 * given type is instantiated for some arbitrary instance locator. Implementers may use the given locator
 * for retrieving a type's field-injected properties.
 * <p>
 * A given instance loader may be an instantiator to more than one related class.
 * <p>
 * Implementers of this type may not call locator.get(Class<T>) for T since, presumably, if this
 * instantiator were available then, in most cases, this would prompt invocation of this instantiator->infinite loop.
 *
 */
public abstract class TypeInstantiator<T> {

	private final boolean custom;
	private final Class<T> type;

	/**
	 * Marks the instantiator as custom; only the two-argument constructor can create a non-custom
	 * (reflective) instantiator.
	 */
	protected TypeInstantiator(Class<T> type) {
		this(type,true);
	}

	protected TypeInstantiator(Class<T> type, boolean custom) {
		super();
		this.type = type;
		this.custom = custom;
	}

	/**
	 * @return true when this instantiator is declared in the developer modules. May be false when using reflective instantiation.
	 */
	public boolean isCustom() {
		return custom;
	}

	/**
	 * Performs any necessary instantiation for this type, including the use of any dependencies.
	 * If preparing a concrete type (when {@link #type()} matches the value of {@link TypeReflection#type()}),
	 * field injection must occur before returning from this method.
	 * <p>
	 * When a dependent service is used in the construction of an instance, a
	 * common strategy for allowing the dependency to be optional is to capture
	 * a Java 8 Optional<T> as the resulting value and ignore any resulting
	 * {@link #notAvailable(Throwable)} exception.
	 *
	 * @throws TypeDependencyNotAvailableException
	 *             if {@link InstanceLocator#get(Class)} throws for any of this
	 *             type's constructor dependencies, including any parent type's constructor dependencies
	 * @return an instance of this instantiator's defining type
	 */
	public abstract T load(InstanceLocator locator) throws TypeDependencyNotAvailableException;

	/**
	 * The defining type that this instantiator can load.
	 */
	public final Class<T> type() {
		return this.type;
	}

	/**
	 * Captures a TypeDependencyNotAvailableException when {@link #load(InstanceLocator)} is able to handle an optional
	 * constructor dependency differently.
	 *
	 * @see #type()
	 *
	 */
	protected final TypeDependencyNotAvailableException notAvailable(Throwable cause) {
		// The exception is tied to this instantiator's defining type. It is returned, not thrown,
		// so load can either throw it or keep it as the marker of an absent optional dependency.
		return TypeDependencyNotAvailableException.from(this.type,cause);
	}


	/**
	 * Default for this method is true. Subclasses may override where special needs exist to satisfy dependencies (such as when
	 * dependencies must be loaded via reflection, for example when there are non-Java-bean-style injections).
	 */
	public boolean dependenciesSatisfied(InstanceLocator locator) {
		// With this default, TypeProvider.dependenciesSatisfied reports true even if load would
		// still throw TypeDependencyNotAvailableException. Subclasses that can check their
		// dependencies up front should override it.
		return true;
	}
}
