package oracle.dbtools.plugin.api.types;

import jakarta.inject.Inject;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.InstanceProvider;

/**
 * An unmodifiable set of dependencies that are incurred to fulfill a type's contract. 
 * The dependencies of an instantiable type are the parameters of its constructor.
 * <p>Where an instantiable type has an {@code @Inject} annotated constructor, or else a public
 * no-argument constructor, type dependencies will be extracted from its parameters. Type
 * dependencies for non-instantiable types will be empty.
 *
 */
public class TypeDependencies<T> implements Iterable<TypeDependency> {

	static <T> TypeDependencies<T> forType(Class<T> type) {
		if(instantiable(type)) {
			final List<TypeDependency> dependencies = new ArrayList<>();
			final Constructor<T> ctor = ctor(type);
			if (ctor == null) {
				return new TypeDependencies<>(type, Collections.<TypeDependency>emptyList(), null, null);
			}
			// Dependencies are kept in constructor parameter order, which newInstance relies on
			// when building its argument array.
			for (Parameter parameter: ctor.getParameters()) {
				TypeDependency dep = TypeDependency.from(parameter);
				dependencies.add(dep);
			}
			MethodHandle ctorHandle = methodHandle(ctor);
			return new TypeDependencies<T>(type, dependencies, ctor, ctorHandle);
		} else {
			return new TypeDependencies<T>(type, Collections.<TypeDependency>emptyList(), null, null);
		}
	}
	
	private static <T> Constructor<T> ctor(Class<T> type) {
		for (final Constructor<?> ctor: type.getDeclaredConstructors()) {
			if (ctor.isAnnotationPresent(Inject.class)) {
				@SuppressWarnings("unchecked")
				final Constructor<T> typed = (Constructor<T>) ctor;
				return typed;
			}
		}
		for (final Constructor<?> ctor: type.getDeclaredConstructors()) {
			if (Modifier.isPublic(ctor.getModifiers()) &&
					ctor.getParameterCount() == 0 ) {
				@SuppressWarnings("unchecked")
				final Constructor<T> typed = (Constructor<T>) ctor;
				return typed;
			}
		}
		return null;
	}
	
	private static <T> boolean instantiable(Class<T> type) {
		return !type.isPrimitive() && 
			   !type.isArray() && 
			   !type.isInterface() && 
			   !Modifier.isAbstract(type.getModifiers());
	}
	
	private static <T> MethodHandle methodHandle(Constructor<T> ctor) {
		try {
			// Needed so that a non-public @Inject constructor can be turned into a MethodHandle. A
			// refusal surfaces as IllegalStateException.
			ctor.setAccessible(true);
			final MethodHandle ctorHandle = TypeReflections.lookup().unreflectConstructor(ctor);
			return ctorHandle;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
	
	private final transient Constructor<T> ctor;
	private final transient MethodHandle ctorHandle;
	private final transient List<TypeDependency> deps;
	private final int hashCode;
	private final Class<T> type;
	
	TypeDependencies(Class<T> type, 
			 List<TypeDependency> deps,
			 Constructor<T> ctor, 
			 MethodHandle ctorHandle) {
		this.type = type;
		this.deps = deps;
		this.ctor = ctor;
		this.ctorHandle = ctorHandle;
		// Identity is the modelled type alone. The constructor and dependency list do not affect
		// equals or hashCode.
		this.hashCode = Objects.hash(type);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TypeDependencies)) {
			return false;
		}
		TypeDependencies<?> other = (TypeDependencies<?>) obj;
		return Objects.equals(type, other.type);
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	/**
	 * <p>Indicates that the value represented by the <code>Dependencies</code> is known
	 * to be instantiable. Represents a synonym for {@link #isInstantiable}.</p>
	 * 
	 * @return <code>true</code> if the type is considered instantiable; false otherwise.
	 */
	public boolean isConcrete() {
		return isInstantiable();
	}
	
	/**
	 * <p>Indicates that the value represented by the <code>Dependencies</code> is known
	 * to be instantiable.</p>
	 * 
	 * @return <code>true</code> if the type is considered instantiable; false otherwise.
	 */
	public boolean isInstantiable() {
		return this.ctor != null;
	}

	@Override
	public Iterator<TypeDependency> iterator() {
		return deps.iterator();
	}

	public int size() {
		return deps.size();
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TypeDependencies [type=");
		builder.append(type);
		builder.append(", deps=");
		builder.append(deps);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * The type that this dependencies object models.
	 * @return a class token for type 'T'
	 */
	public Class<T> type() {
		return type;
	}

	/**
	 * Select is called for every dependency. Only a REQUIRED one that resolves unsatisfied makes
	 * the result false; MULTIPLE, OPTIONAL and PROVIDER never block.
	 */
	public boolean dependenciesSatisfied(InstanceLocator locator) {
		for (final TypeDependency dependency: deps) {
			final InstanceProvider<?> resolved = locator.select(dependency.qualifier());
			switch (dependency.kind()) {
				case MULTIPLE: case OPTIONAL: case PROVIDER:
					continue;
				default:
					if (resolved.isUnsatisfied()) {
						return false;
					}
			}
		}
		return true;
	}
	
	T newInstance(InstanceLocator locator) throws TypeDependencyNotAvailableException {
		// One slot per constructor parameter, filled in the same order as deps.
		final Object[] args = new Object[deps.size()];
		int argIndex = 0;
		for (final TypeDependency dependency: deps) {
			final InstanceProvider<?> resolved = locator.select(dependency.qualifier());
			switch (dependency.kind()) {
				case OPTIONAL:
					// An unsatisfied optional dependency becomes a null argument rather than a
					// failure.
					args[argIndex] = resolved.isUnsatisfied() ? null : resolved.get();
					break; 
				case MULTIPLE: case PROVIDER:
					// The constructor receives the provider itself, so the lookup is deferred to
					// the created object.
					args[argIndex] = resolved;
					break;
				default:
					try {
						args[argIndex] = resolved.get();
					} catch (final Throwable t) {
						// The exception names the missing dependency and carries its qualifier.
						// The caught throwable is not kept as its cause.
						throw TypeDependencyNotAvailableException.from(type, dependency, t);
					}
			}
			argIndex++;
		}
		try {
			Object instance = ctorHandle.invokeWithArguments(args);
			return type.cast(instance);
		} catch (Throwable e) {
			// Constructor failures are wrapped under the type's own qualifier. An existing
			// exception for that same qualifier is returned unchanged rather than nested.
			throw TypeDependencyNotAvailableException.from(type, e);
		}
	}
}
