/*
 * Wraps an Injector built from a ServiceSet template, the given Instances and the parent scope's
 * injector. Every lookup goes through select() on that injector, and acquire() turns an
 * unsatisfied or failing provider into MissingDependencyException. The injector is made in the
 * constructor, so a scope's types and instances are fixed for its life. extend() starts a child
 * with empty instances under this scope. modify() starts a sibling from a copy of this scope's
 * instances under the same parent.
 */
package oracle.dbtools.common.di;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.injector.Injector;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.types.TypeDependencyNotAvailableException;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * A scope of services: the instances given to it, and the instances it creates from its
 * {@link ServiceSet} on demand. A scope may extend a parent scope, whose services it can use;
 * services bearing a scope annotation that delegates to the parent are created there. Closing a
 * scope closes the services it created.
 * <p>
 * Scopes are made by a {@link Builder}: {@link #builder()} for a root scope, {@link #extend()} for a
 * child scope and {@link #modify()} for a changed copy.
 * </p>
 */
public final class Services implements InstanceLocator, Closeable {

	/**
	 * The name of the request attribute holding the {@link Services} of a request.
	 */
	public static final String SERVICES_ATTRIBUTE = Services.class.getName();

	private static final String DEFAULT_NAME = "Services";

	private final String name;
	private final ServiceSet services;
	private final Instances instances;
	private final Services parent;
	private final Injector injector;

	private Services(String name, ServiceSet services, Instances instances, Services parent) {
		this.name = name;
		this.services = services;
		this.instances = instances;
		this.parent = parent;
		// The injector links to the parent's injector, which is how a child scope reaches parent
		// services. It also carries the scope name.
		this.injector = ServiceSet.injectors().injector(services.template()).name(name).instances(instances)
				.parent(parent == null ? null : parent.injector).build();
	}

	/**
	 * @return a builder of a root scope with the base services only
	 */
	public static Builder builder() {
		// A root scope starts from the base service types, no instances and no parent, named
		// Services unless build(String) is used.
		return new Builder(null, ServiceSet.base(), Instances.builder(), DEFAULT_NAME);
	}

	/**
	 * @return the service
	 * @throws MissingDependencyException if no provider can supply it
	 */
	public <T> T acquire(Class<T> service) throws MissingDependencyException {
		return acquire(TypeQualifier.provides(service));
	}

	/**
	 * @return the service
	 * @throws MissingDependencyException if no provider can supply it
	 */
	public <T> T acquire(TypeQualifier<T> service) throws MissingDependencyException {
		InstanceProvider<T> provider = select(service);
		// An unsatisfied provider throws without a cause. A provider that fails while supplying
		// throws with the TypeDependencyNotAvailableException as cause, so callers catch one
		// exception type for both.
		if (provider.isUnsatisfied()) {
			throw new MissingDependencyException(service, null);
		}
		try {
			return provider.get();
		} catch (TypeDependencyNotAvailableException e) {
			throw new MissingDependencyException(service, e);
		}
	}

	/**
	 * @param service       the service
	 * @param includeParent true to include the services of the parent scopes, false for the
	 *                      services of this scope only
	 * @return every instance of the service, in priority order
	 */
	public <T> Iterable<T> acquireAll(TypeQualifier<T> service, boolean includeParent) {
		List<T> all = new ArrayList<>();
		for (T instance : select(service)) {
			all.add(instance);
		}
		// To leave out inherited services, the parent's instances are gathered by identity and
		// removed. An instance equal to, but not the same object as, a parent instance is
		// therefore kept. With no parent, the list is returned whole.
		if (!includeParent && parent != null) {
			Map<Object, Boolean> inherited = new IdentityHashMap<>();
			for (T instance : parent.select(service)) {
				inherited.put(instance, Boolean.TRUE);
			}
			all.removeIf(inherited::containsKey);
		}
		return Collections.unmodifiableList(all);
	}

	/**
	 * Closes the services this scope created, the last created first. The parent scope is left
	 * open.
	 */
	@Override
	public void close() {
		injector.close();
	}

	/**
	 * @return a builder of a child scope of this one, with the same service types
	 */
	public Builder extend() {
		// The child shares this scope's service types and name but starts with no instances of its
		// own. Lookups it cannot satisfy fall back to this scope through the parent link.
		return new Builder(this, services, Instances.builder(), name);
	}

	/**
	 * @return the instances given to this scope
	 */
	public Instances instances() {
		return instances;
	}

	/**
	 * @return a builder of a new scope with the services, instances and parent of this one; the
	 *         new scope creates its own instances
	 */
	public Builder modify() {
		// The new scope sits beside this one under the same parent, not beneath it. Only the given
		// instances carry over, through a modified copy.
		return new Builder(parent, services, instances.modify(), name);
	}

	/**
	 * @return the name of this scope
	 */
	public String name() {
		return name;
	}

	/**
	 * @return the parent scope, or <code>null</code>
	 */
	public Services parent() {
		return parent;
	}

	@Override
	public <T> InstanceProvider<T> select(TypeQualifier<T> service) {
		return injector.select(service);
	}

	/**
	 * @return the service types of this scope
	 */
	public ServiceSet services() {
		return services;
	}

	@Override
	public String toString() {
		// Only the direct parent's name is shown, not the whole chain of scopes.
		return "Services [name=" + name + (parent == null ? "" : ", parent=" + parent.name) + "]";
	}

	/**
	 * Builds a {@link Services} scope.
	 */
	public static final class Builder implements InstanceLocator {
		private final Services parent;
		private ServiceSet.Builder services;
		private final Instances.Builder instances;
		private final String name;

		private Builder(Services parent, ServiceSet services, Instances.Builder instances, String name) {
			this.parent = parent;
			// The builder works on services.modify() rather than on the set itself; build() later
			// makes a new ServiceSet from it.
			this.services = services.modify();
			this.instances = instances;
			this.name = name;
		}

		/**
		 * Adds a service type.
		 */
		public Builder add(Class<?> type) {
			services.add(type);
			return this;
		}

		/**
		 * Adds service types.
		 */
		public Builder add(TypeReflections types) {
			if (types != null) {
				for (Class<?> type : types.types()) {
					services.add(type);
				}
			}
			return this;
		}

		/**
		 * Adds service types.
		 */
		public Builder add(ServiceSet types) {
			services.add(types);
			return this;
		}

		/**
		 * Adds an instance of a service, besides any already given.
		 */
		public <T> Builder add(Class<T> service, T instance) {
			instances.add(service, instance);
			return this;
		}

		/**
		 * Adds an instance of a service, besides any already given.
		 */
		@SuppressWarnings("unchecked")
		public Builder add(TypeQualifier<?> service, Object instance) {
			instances.add((TypeQualifier<Object>) service, instance);
			return this;
		}

		/**
		 * @return the scope
		 */
		public Services build() {
			return build(name);
		}

		/**
		 * @param name the name of the scope
		 * @return the scope
		 */
		public Services build(String name) {
			// The built instances go through modify().build() once more before the scope gets
			// them. Each call makes a new Services with its own injector, so one builder can make
			// several scopes.
			return new Services(name, services.build(), instances.build().modify().build(), parent);
		}

		/**
		 * Makes the service type unavailable in the scope.
		 */
		public Builder ignore(Class<?> type) {
			services.ignore(type);
			return this;
		}

		/**
		 * Removes the instances given for a service.
		 */
		public Builder remove(Class<?> service) {
			instances.remove(service);
			return this;
		}

		/**
		 * Removes the instances given for a service.
		 */
		public <T> Builder remove(TypeQualifier<T> service) {
			instances.remove(service);
			return this;
		}

		/**
		 * Selects among the instances given so far and those of the parent scope; no service is
		 * created.
		 */
		@Override
		public <T> InstanceProvider<T> select(TypeQualifier<T> service) {
			// Given instances shadow the parent's entirely. The parent is asked only when this
			// builder has none for the qualifier; a root builder with none returns its own
			// unsatisfied provider.
			InstanceProvider<T> given = instances.select(service);
			if (given.isUnsatisfied() && parent != null) {
				return parent.select(service);
			}
			return given;
		}

		/**
		 * @return the service types of the scope so far
		 */
		public ServiceSet services() {
			// Each call builds a ServiceSet from the builder as it stands now.
			return services.build();
		}

		/**
		 * Replaces the service types of the scope.
		 */
		public Builder services(ServiceSet services) {
			// A null set fails at once with NullPointerException. The new set is taken through
			// modify(), so later add and ignore calls work on that builder.
			this.services = Objects.requireNonNull(services).modify();
			return this;
		}

		/**
		 * Sets the instance of a service, replacing any already given.
		 */
		public <T> Builder set(Class<T> service, T instance) {
			instances.set(service, instance);
			return this;
		}

		/**
		 * Sets the instance of a service, replacing any already given.
		 */
		@SuppressWarnings("unchecked")
		public Builder set(TypeQualifier<?> service, Object instance) {
			instances.set((TypeQualifier<Object>) service, instance);
			return this;
		}

		/**
		 * Sets the provider of a service, replacing any already given.
		 */
		public Builder set(TypeQualifier<?> service, InstanceProvider<?> provider) {
			instances.set(service, provider);
			return this;
		}

		@Override
		public String toString() {
			return "Services.Builder [name=" + name + ", instances=" + instances + "]";
		}
	}
}
