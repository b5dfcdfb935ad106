package oracle.dbtools.plugin.api.types;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Describes {@link TypeReflection} for a set of types from an embedding reflection context.
 * This class is used to build-out a set of services provided along with their dependencies to
 * allow for "just-in-time" in-lieu-of classpath scanning.
 * <p>
 * Types must be registered up to the desired scope of {@link TypeLocator} use.
 * All types should be compatible with beans and should all be public. Types may also be interfaces
 * or Java-8 default interfaces.
 * <p>
 * Implements fluent modification of an existing instance of TypeReflections and so can be used to extend the inspectable types
 * for an active {@link TypeLocator} . This can be useful when the set of types are not known
 * up-front or where a set of delta types are accumulated over time.
 *
 */
public class TypeReflections implements TypeLocator, Iterable<TypeReflection<?>> {

	/**
	 * Mutable builder class for creation of {@link TypeReflections}.
	 */
	public static class Builder {

		/**
		 * Records whether the builder changed anything. build hands back the existing instance
		 * only while this stays false.
		 */
		private boolean modified = false;
		private final Map<Class<?>, TypeReflection<?>> byType;
		private final TypeReflections existing;
		private final Instances.Builder singletons;
		private final Map<Class<?>, TypeInstantiator<?>> instantiators;
		private final Set<TypeReflection<?>> types;
		private final TypeSet.Builder typeSet;

		Builder(TypeReflections existing) {
			super();
			this.typeSet = existing == null ? TypeSet.builder() : existing.typeSet.modify();
			this.types = equalitySet();
			this.byType = equalityMap();
			// Keyed by Class identity, copied into the built instance.
			this.instantiators = identityMap();
			this.existing = existing;
			this.singletons = existing == null ? Instances.builder() : existing.singletons.modify();
			if (existing != null) {
				// types starts empty here, so re-adding each existing reflection marks the builder
				// modified. Concrete TypeInstantiator types are also instantiated again by this
				// loop.
				for (TypeReflection<?> typeReflection : existing.byType.values()) {
					add(typeReflection);
				}
				// Copied after the loop so that the existing instantiators overwrite any created
				// while re-adding.
				instantiators.putAll(existing.instantiators);
			}
		}					

		/**
		 * Register the given type.
		 */
		public Builder add(Class<?> type) {
			register(type);
			return this;
		}

		/**
		 * Register the given types.
		 */
		public Builder add(Class<?>... types) {
			return add(Arrays.asList(types));
		}

		/**
		 * Register the given types.
		 */
		public Builder add(Iterable<Class<?>> types) {
			types.forEach(t -> add(t));
			return this;
		}

		/**
		 * Register the types provided in the given existing TypeReflection instance.
		 */
		public Builder add(TypeReflections existing) {
			// Ignores are applied before the types are registered.
			existing.typeSet.ignored().forEach(ignored -> ignore(ignored));
			existing.typeSet.types().forEach(type -> add(type));
			return this;
		}

		/**
		 * Immutable construction of TypeReflections. This method may be used interactively once all initial types are registered
		 * but additional types may be registered after this method returns.
		 */
		public TypeReflections build() {
			if (existing != null && !modified) {
				return existing;
			}
			TypeSet typeSet = this.typeSet.build();
			Instances singletons = this.singletons.build();
			// The constructor only iterates types and copies instantiators into its own map. Types
			// registered after build therefore do not reach the returned instance.
			return new TypeReflections(typeSet, this.types , this.instantiators, singletons);
		}

		/**
		 * Removes all known registrations for this builder.
		 */
		public Builder clear() {
			if (!isEmpty()) {
				this.typeSet.clear();
				this.types.clear();
				this.singletons.clear();
				modified();
			}
			return this;
		}

		/**
		 * Excludes the given service from type selection.
		 */
		public Builder ignore(Class<?> serviceType) {
			this.typeSet.ignore(serviceType);
			return this;
		}

		/**
		 * True if this builder has no services .
		 */
		public boolean isEmpty() {
			return this.typeSet.isEmpty();
		}

		private void register(Class<?> type) {
			// Reflection happens only when the type set reports the type as newly added.
			if (this.typeSet.add(type)) {
				TypeReflection<?> typeReflection = forType(type);
				// Concrete types are kept as reflections. For any other type only its qualified
				// static final fields are used, as singletons, and the reflection itself is not
				// stored.
				if (typeReflection.isConcrete()) {
					add(typeReflection);
				} else {
					addSingletons(typeReflection);
				}
			} else {
				// A type removed earlier stays in the type set, so its stored reflection is re-added.
				TypeReflection<?> removed = byType.get(type);
				if (removed != null && !this.types.contains(removed)) {
					add(removed);
				}
			}
		}

		/**
		 * Does not unregister the given type from the set of ignored services
		 * but removes it from all scoped services for this locator.
		 */
		public Builder remove(Class<?> type) {
			// Only the types entry is removed. byType keeps the old reflection until a following
			// add overwrites it, which cacheInstantiator relies on.
			TypeReflection<?> typeReflection = byType.get(type);
			if (typeReflection != null) {
				this.types.remove(typeReflection);
				this.modified();
			}
			return this;
		}

		private void add(TypeReflection<?> typeReflection) {
			// An equal reflection is skipped and does not mark the builder modified. Equality
			// includes the instantiator, so the same type with another instantiator is added.
			if (this.types.add(typeReflection)) {
				if (typeReflection.isConcrete()) {
					// A concrete type that is itself a TypeInstantiator is created at once with an
					// empty locator. It then becomes the preferred instantiator for its target
					// type.
					TypeInstantiator<Object> maybeInstantiator = checkIsTypeInstantiator(typeReflection);
					if (maybeInstantiator != null) {
						cacheInstantiator(maybeInstantiator);
					}
				}
				byType.put(typeReflection.type(), typeReflection);
				modified();
			}
		}

		private void addSingletons(TypeReflection<?> typeReflection) {
			// If this is a loader module, it stands to reason that it also contains
			// field instance properties and, as a result of those properties
			// and service-provided instances, services are also created by this
			// module. As a result, additional services will follow.
			for (TypeConstantField<?> field : typeReflection.constantFields()) {
				// A null field value is skipped, so its qualifiers get no singleton.
				Object instance = field.get();
				if (instance != null) {
					for (TypeQualifier<?> qualifier : field.provides()) {
						@SuppressWarnings("unchecked")
						TypeQualifier<Object> upcast = (TypeQualifier<Object>) qualifier;
						// The same instance is registered under every qualifier the field
						// provides.
						singletons.add(upcast, instance);
						// Decided by the qualifier's declared type, not the instance's runtime
						// class.
						TypeInstantiator<Object> maybeInstantiator = checkIsSingletonInstantiator(instance, qualifier);
						if (maybeInstantiator != null) {
							cacheInstantiator(maybeInstantiator);
						}
					}
				}
			}
		}

		@SuppressWarnings("unchecked")
		private void cacheInstantiator(TypeInstantiator<Object> maybeInstantiator) {
			TypeInstantiator<Object> instantiator = maybeInstantiator;
			Class<Object> instantiatedType = instantiator.type();
			// It's now safe to register this instantiator as a preferred factory for
			// this type.
			instantiators.put(instantiatedType, instantiator);
			// Replace existing known type with a new TypeReflection that captures
			// this actual instantiator.
			TypeReflection<Object> cached = (TypeReflection<Object>) byType.get(instantiatedType);
			// If the target type is not registered yet, it is reflected here. This lets an
			// instantiator arrive before, or without, its type.
			TypeReflection<Object> target = cached == null ? (TypeReflection<Object>) forType(instantiatedType) : cached;
			TypeReflection<Object> withCustomInstantiator = target.useInstantiator(instantiator);
			// Hope this is worthwhile to always remove then add. We could generalize
			// the "add" method to support a property capturing where this instantiator
			// was resolved from.
			remove(instantiatedType).add(withCustomInstantiator);
		}

		private TypeInstantiator<Object> checkIsSingletonInstantiator(Object instance, TypeQualifier<?> qualifier) {
			// An instance under such a qualifier that is not a TypeInstantiator fails the cast
			// below with ClassCastException.
			boolean isInstantiator = TypeInstantiator.class.isAssignableFrom(qualifier.type());
			if (isInstantiator) {
				@SuppressWarnings("unchecked")
				TypeInstantiator<Object> instantiator = (TypeInstantiator<Object>) instance;
				return instantiator;
			}
			return null;
		}

		private TypeInstantiator<Object> checkIsTypeInstantiator(TypeReflection<?> typeReflection) {
			boolean isInstantiator = TypeInstantiator.class.isAssignableFrom(typeReflection.type());
			if (isInstantiator) {
				// The empty locator means no dependencies are injected into the instantiator
				// itself.
				TypeProvider<?> factory = typeReflection.using(InstanceLocator.empty());
				@SuppressWarnings("unchecked")
				TypeInstantiator<Object> instance = (TypeInstantiator<Object>) factory.get();
				return instance;
			}
			return null;
		}

		private List<TypeConstantField<?>> constantFields(Class<?> type) {
			List<TypeConstantField<?>> constantFields = new ArrayList<>();
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Only static final fields are considered, and of those only fields carrying
				// @Provides or a qualifier annotation.
				if (Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers)) {
					AnnotationSet annotations = AnnotationSet.from(field);
					if (isQualified(annotations)) {
						Set<TypeQualifier<?>> provides = CLASSIFIER.provides(annotations);
						@SuppressWarnings({ "unchecked" })
						Class<Object> upcast = (Class<Object>) field.getType();
						// The value is read while reflecting the type. Invoking a static getter
						// handle first initializes the declaring class.
						Object instance = instance(field);
						TypeConstantField<Object> constantField = new TypeConstantField<>(upcast, instance, provides);
						constantFields.add(constantField);
					}
				}
			}
			return constantFields;
		}

		private TypeReflection<?> forType(Class<?> type) {
			TypeReflection<?> typeReflection = load(type);
			return typeReflection;
		}

		private Object instance(Field field) {
			// Lets the lookup read non-public fields. This call sits outside the try, so
			// exceptions from it are not wrapped.
			field.setAccessible(true);
			try {
				MethodHandle mh = LOOKUP.unreflectGetter(field);
				return mh.invokeWithArguments();
			} catch (Throwable e) {
				// Any failure of the getter, including Errors, surfaces as IllegalStateException.
				throw new IllegalStateException(e);
			}
		}

		private boolean isQualified(AnnotationSet annotations) {
			return annotations.getAnnotation(Provides.class) != null || !annotations.qualifiers().isEmpty();
		}

		private <T> TypeReflection<T> load(Class<T> type) {
			AnnotationSet annotations = AnnotationSet.from(type);
			TypeDependencies<T> dependencies = TypeDependencies.forType(type);
			Set<TypeQualifier<?>> provides = providers(annotations);
			List<TypeConstantField<?>> constantFields = constantFields(type);
			// Every reflected type starts with a reflective instantiator. cacheInstantiator may
			// replace it later.
			TypeInstantiator<T> instantiator = new TypeReflections.ReflectiveInstantiator<T>(type, dependencies);
			return new TypeReflection<T>(dependencies, instantiator, provides, constantFields, annotations);
		}

		private Builder modified() {
			this.modified = true;
			return this;
		}

		private Set<TypeQualifier<?>> providers(AnnotationSet annotations) {
			Set<TypeQualifier<?>> provides = CLASSIFIER.provides(annotations);
			return provides;
		}
		
		private final static ProvidedClassifier CLASSIFIER = ProvidedClassifier.instance();
	}

	static final class ReflectiveInstantiator<T> extends TypeInstantiator<T> {

		private final TypeDependencies<T> dependencies;

		private ReflectiveInstantiator(Class<T> type, TypeDependencies<T> dependencies) {
			// false marks this instantiator as not custom.
			super(type, false);
			this.dependencies = dependencies;
		}

		@Override
		public boolean dependenciesSatisfied(InstanceLocator locator) {
			return this.dependencies.dependenciesSatisfied(locator);
		}

		@Override
		public T load(InstanceLocator locator) throws TypeDependencyNotAvailableException {
			return dependencies.newInstance(locator);
		}
	}

	private static final MethodHandles.Lookup LOOKUP = MethodHandles.lookup();
	
	private final TypeSet typeSet;
	private final transient Map<Class<?>, TypeReflection<?>> byType;
	private final transient Map<TypeQualifier<?>, Set<TypeReflection<?>>> byProvider;
	private final transient Instances singletons;
	private final transient Map<Class<?>, TypeInstantiator<?>> instantiators;
	/**
	 * The hash code is cached since it will never be subject to change.
	 */
	private final transient int hashCode;

	private TypeReflections(TypeSet typeSet, Set<TypeReflection<?>> types, Map<Class<?>, TypeInstantiator<?>> instantiators, Instances singletons) {
		super();
		this.typeSet = typeSet;
		// Keyed by Class identity, which for Class keys behaves the same as equality.
		this.byType = identityMap();
		this.byProvider = equalityMap();
		this.singletons = singletons;

		for (TypeReflection<?> type : types) {
			this.byType.put(type.type(), type);
			// Only concrete types are indexed by service. Others stay reachable through forType
			// and EXACT_TYPE selection.
			if (type.isConcrete()) {
				for (TypeQualifier<?> service : type.provides()) {
					Set<TypeReflection<?>> providers = this.byProvider.get(service);
					if (providers == null) {
						providers = equalitySet();
						this.byProvider.put(service, providers);
					}
					providers.add(type);
				}
			}
		}
		this.instantiators = identityMap();
		this.instantiators.putAll(instantiators);
		// Equality and hash depend only on the type set. Instances with the same registered types
		// compare equal even when their singletons or instantiators differ.
		this.hashCode = Objects.hash(typeSet);
	}

	static <K,V> Map<K,V> equalityMap() {
		// Insertion order is kept, so iteration and toString follow registration order.
		return new LinkedHashMap<K,V>();
	}

	static <T> Set<T> equalitySet() {
		return new LinkedHashSet<T>();
	}
	
	static <K,V> Map<K,V> identityMap() {
		return new  IdentityHashMap<K,V>();
	}

	// Set whose membership is decided by identity rather than equality.
	static <T> Set<T> identitySet() {
		Map<T,Boolean> map = identityMap();
		return Collections.newSetFromMap(map);
	}

	public boolean contains(Class<?> type) {
		return byType.containsKey(type);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TypeReflections)) {
			return false;
		}
		TypeReflections other = (TypeReflections) obj;
		return hashCode == other.hashCode && Objects.equals(this.typeSet, other.typeSet);
	}

	/**
	 * Get the type from this store.
	 * @throws IllegalArgumentException if no type is found matching the given type.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public <T> TypeReflection<T> forType(Class<T> type) throws IllegalArgumentException {
		TypeReflection<?> untyped = byType.get(type);
		if (untyped == null) {
			// The message is the canonical name, which is null for local and anonymous classes.
			throw new IllegalArgumentException(type.getCanonicalName());
		}
		TypeReflection<T> typed = (TypeReflection) untyped;
		return typed;
	}

	@Override
	public <T> TypeReflection<T> get(Class<T> type) throws IllegalArgumentException {
		return forType(type);
	}

	/**
	 * Static implementation of {@link Object#hashCode()}. Useful when used in a hash.
	 */
	@Override
	public int hashCode() {
		return this.hashCode;
	}
	
	public boolean isIgnored(TypeQualifier<?> service) {
		return typeSet.isIgnored(service);
	}

	@Override
	public Iterator<TypeReflection<?>> iterator() {
		return byType.values().iterator();
	}

	public Builder modify() {
		return new Builder(this);
	}

	/**
	 * {@inheritDoc} .
	 * <p>
	 * The resulting set of type search points to types previously identified when
	 * calling  {@link TypeReflections.Builder#build()} or one of the root registrations.
	 * <p>
	 * Where a provided service is ignored, this method returns an empty result set.
	 */
	@Override
	public <T> Set<TypeReflection<? extends T>> selectType(TypeQualifier<T> service) {
		// Results are ordered by type priority.
		Set<TypeReflection<? extends T>> result = new TreeSet<TypeReflection<? extends T>>(
				TypePriorityComparator.instance()
		);
		// The stored reflections are untyped, so each match is cast to the
		// type parameter of the requested service.
		switch (service.matchingMode()) {
		// Exact-type lookup does not consult the ignored services.
		case EXACT_TYPE:
			@SuppressWarnings({ "unchecked"})
			TypeReflection<T> downcast = (TypeReflection<T>) byType.get(service.type());
			if (downcast != null) {
				result.add(downcast);
			}
			break;
		case PROVIDER:
			if (!isIgnored(service)) {
				// The index lookup uses qualifier equality, so the name must match exactly.
				Set<TypeReflection<?>> matches = byProvider.get(service);
				if (matches != null) {
					for (TypeReflection<?> type : matches) {
						// ...but this is actually safe since the type is matching
						// the type of the locator service:
						@SuppressWarnings({ "unchecked", "rawtypes" })
						TypeReflection<T> downcast2 = (TypeReflection<T>) (TypeReflection) type;
							result.add(downcast2);
					}
				}
			}
			break;
		default:
			if (!isIgnored(service)) {
				// Scans every stored reflection instead of the byProvider index. Under
				// ANY_PROVIDER, names are ignored.
				Set<TypeReflection<?>> allMatches = byType.values().stream().filter(service::matches).collect(Collectors.toSet());
				for (TypeReflection<?> type : allMatches) {
					// ...but this is actually safe since the type is matching
					// the type of the locator service:
					TypeReflection<T> downcast3 = (TypeReflection<T>) (TypeReflection) type;
					result.add(downcast3);					
				}
			}
			break;
		}
		return result;
	}

	/**
	 * The set of instances that are predefined at construction time of this locator.
	 */
	public Instances singletons() {
		return this.singletons;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("TypeReflections [");
		b.append("types=");
		for (Iterator<TypeReflection<?>> iter = byType.values().iterator();iter.hasNext();) {
			TypeReflection<?> type = iter.next();
			b.append(type.type());
			if (iter.hasNext()) {
				b.append(", ");
			}
		}
		b.append(", singletons=");
		b.append(singletons);
		b.append("]");
		return b.toString();
	}

	public Set<Class<?>> types() {
		return this.typeSet.types();
	}

	/**
	 * Creates a new builder, starting with no prior content.
	 */
	public static Builder builder() {
		return new Builder(null);
	}

	/**
	 * The lookup used to read the constant fields of registered types.
	 */
	public static MethodHandles.Lookup lookup() {
		return LOOKUP;
	}
}
