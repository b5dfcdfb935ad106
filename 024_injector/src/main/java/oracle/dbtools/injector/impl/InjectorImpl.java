/*
 * Resolves services for one scope. A Selection from select() looks through the given instances,
 * the types' constant singletons, the injector itself, the template's provider types and finally
 * the parent, creating provider instances on demand. Created instances are cached in a Singletons
 * store guarded by its own monitor, and a deque of types being created turns a type that needs
 * itself into a CyclicDependencyException. Whether a type can be had is checked without creating
 * it and memoized, with a per-thread set breaking recursion. close() empties the store and closes
 * what it held from last to first.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.injector.Injector;
import oracle.dbtools.injector.InjectorTemplate;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.types.TypeDependency;
import oracle.dbtools.plugin.api.types.TypeDependencyNotAvailableException;
import oracle.dbtools.plugin.api.types.TypeLocator;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflection;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * {@link Injector} over an {@link InjectorTemplateImpl}.
 * <p>
 * Lookup order for a service: the given instances, the constant fields of the template's types,
 * this injector (as {@link InstanceLocator} or {@link Injector}) and its types (as
 * {@link TypeLocator}), the template's types in priority order, then the parent. A type is used
 * only when its dependencies are satisfied, and is created once in this scope, or in the parent
 * scope when its scope annotation delegates to the parent and the parent knows the type.
 * </p>
 */
final class InjectorImpl implements Injector
{
    private InjectorImpl(final Builder builder)
    {
        this.name = builder.name;
        this.template = builder.template;
        this.instances = builder.instances;
        this.parent = builder.parent;
        // The scope's store is built from the template's annotations and this injector's name; it
        // also decides which types are created here and which go to the parent.
        this.singletons = template.singletons(name, template.singletonAnnotations()).build();
    }

    @Override
    public void close()
    {
        final List<Object> created;
        // The store is emptied under the lock, but the instances are closed after the lock is
        // released, so close methods that use this injector do not run while holding it.
        synchronized (singletons) {
            created = singletons.clear();
        }
        // Forgetting memoized availability makes any later lookup check dependencies again.
        satisfiable.clear();
        // If clear lists instances in the order they were stored, each type is closed before the
        // dependencies that were stored while it was being created.
        for (int i = created.size() - 1; i >= 0; --i) {
            final Object instance = created.get(i);
            // The check against this keeps close from calling itself if the injector appears in
            // the list.
            if (instance instanceof AutoCloseable && instance != this) {
                try {
                    ((AutoCloseable) instance).close();
                } catch (final Exception e) {
                    // A failing close is logged, and the remaining instances are still closed.
                    InjectorLog.closeFailed(name, instance, e);
                }
            }
        }
    }

    @Override
    public Iterable<Object> created()
    {
        synchronized (singletons) {
            return Collections.unmodifiableList(singletons.instances());
        }
    }

    @Override
    public Instances instances()
    {
        return instances;
    }

    @Override
    public String name()
    {
        return name;
    }

    @Override
    public Injector parent()
    {
        return parent;
    }

    @Override
    public <T> InstanceProvider<T> select(final TypeQualifier<T> service)
    {
        return new Selection<T>(Objects.requireNonNull(service));
    }

    @Override
    public InjectorTemplate template()
    {
        return template;
    }

    @Override
    public TypeReflections types()
    {
        return template.types();
    }

    @Override
    public String toString()
    {
        return "Injector [name=" + name + (parent == null ? "" : ", parent=" + parent.name()) + "]";
    }

    /**
     * @return this injector or its types when the service asks for them, otherwise null
     */
    private Object self(final TypeQualifier<?> service)
    {
        // A service whose isEmpty is false is never answered with this injector or its types.
        if (!service.isEmpty()) {
            return null;
        }
        final Class<?> type = service.type();
        if (type == InstanceLocator.class || type == Injector.class) {
            return this;
        }
        if (type == TypeLocator.class || type == TypeReflections.class) {
            return types();
        }
        return null;
    }

    /**
     * @return the parent when the type must be created there, otherwise null
     */
    private Injector delegate(final TypeReflection<?> type)
    {
        // Delegation needs all three: a parent, a store that says not to create the type here, and
        // a parent whose types contain it. Otherwise the type is created in this scope whatever
        // its annotation says.
        if (parent != null && !singletons.createInThisScope(type) && parent.types().contains(type.type())) {
            return parent;
        }
        return null;
    }

    /**
     * Reports if an instance of the type can be had, without creating it.
     */
    private boolean available(final TypeReflection<?> type)
    {
        final Injector delegate = delegate(type);
        if (delegate != null) {
            // For a delegated type, the parent's own check decides, so the answer matches where
            // the instance would be created.
            return !delegate.select(TypeQualifier.type(type.type())).isUnsatisfied();
        }
        synchronized (singletons) {
            // An instance already created counts as available without its dependencies being
            // checked again.
            if (singletons.get(type.type()) != null) {
                return true;
            }
        }
        final Boolean known = satisfiable.get(type.type());
        if (known != null) {
            return known.booleanValue();
        }
        final Set<Class<?>> checking = CHECKING.get();
        // add returns false when this thread is already checking the type further up the same
        // check.
        if (!checking.add(type.type())) {
            // Met again while checking its own dependencies: the cycle is reported on creation.
            return true;
        }
        try {
            final boolean satisfied = type.using(this).dependenciesSatisfied();
            // Only a finished check is memoized; the early true returned for a loop is never
            // stored.
            satisfiable.put(type.type(), satisfied);
            return satisfied;
        } finally {
            // Removed in finally so that a check that throws does not leave the type marked on
            // this thread.
            checking.remove(type.type());
        }
    }

    /**
     * The instance of the type in this scope, created if need be.
     * @throws CyclicDependencyException if the type needs itself
     * @throws TypeDependencyNotAvailableException if it cannot be created
     */
    private Object instance(final TypeReflection<?> type)
    {
        final Injector delegate = delegate(type);
        if (delegate != null) {
            // The parent both creates and caches delegated instances, so this scope stores nothing
            // for them.
            return delegate.select(TypeQualifier.type(type.type())).get();
        }
        // Lookup and creation run under the store's lock, so one scope never creates a type twice.
        // Creations here are serialized, and the nested creations of dependencies re-enter the
        // same reentrant monitor.
        synchronized (singletons) {
            final Object existing = singletons.get(type.type());
            if (existing != null) {
                return existing;
            }
            // creating holds the types whose construction is in progress under this lock; meeting
            // one again before it is stored means it needs itself, directly or through other
            // types.
            if (creating.contains(type.type())) {
                throw cycle(type.type());
            }
            // The result is unused, so the call matters only for what it checks or throws before
            // creation begins.
            template.graph().allDependencies(type.type());
            creating.push(type.type());
            try {
                final Object instance = type.using(this).get();
                // The instance is stored only after get succeeds, so a failed creation caches
                // nothing and a later request tries again.
                singletons.put(type.type(), instance);
                return instance;
            } finally {
                // Popped in finally so that a failed creation does not make the next request look
                // like a cycle.
                creating.pop();
            }
        }
    }

    /**
     * Creating A, then B, then C, then asking for B gives the deque [C, B, A], reversed to [A, B,
     * C], cut from B to [B, C] and closed to [B, C, B].
     */
    private CyclicDependencyException cycle(final Class<?> type)
    {
        final List<Class<?>> vertices = new ArrayList<>();
        final List<TypeDependency> edges = new ArrayList<>();
        // creating is a stack: iterate from the oldest entry that is the type to the newest.
        final List<Class<?>> stack = new ArrayList<>(creating);
        Collections.reverse(stack);
        for (int i = stack.indexOf(type); i < stack.size(); ++i) {
            vertices.add(stack.get(i));
        }
        vertices.add(type);
        for (int i = 1; i < vertices.size(); ++i) {
            // The edges are rebuilt as REQUIRED dependencies on the next type, since the stack
            // keeps only the types.
            edges.add(TypeDependency.from(TypeDependency.Kind.REQUIRED, TypeQualifier.provides(vertices.get(i))));
        }
        final Path<Class<?>, TypeDependency> path = new Path<>(vertices, edges, DependencyGraph.VERTEX_FORMATTER,
                DependencyGraph.EDGE_FORMATTER);
        return new CyclicDependencyException(Collections.singletonList(path));
    }

    private <T> Set<TypeReflection<? extends T>> providers(final TypeQualifier<T> service)
    {
        return template.graph().providers(service);
    }

    private final String name;
    private final InjectorTemplateImpl template;
    private final Instances instances;
    private final Injector parent;
    private final Singletons singletons;
    /** types being created by the thread holding the singletons lock, newest first */
    private final Deque<Class<?>> creating = new ArrayDeque<>();
    private final Map<Class<?>, Boolean> satisfiable = new ConcurrentHashMap<>();

    /**
     * Static and per thread, so one availability check shares its set across every InjectorImpl it
     * passes through on that thread.
     */
    private static final ThreadLocal<Set<Class<?>>> CHECKING = ThreadLocal.withInitial(HashSet::new);

    /**
     * The providers of a service, resolved when asked.
     */
    private final class Selection<T> implements InstanceProvider<T>
    {
        private Selection(final TypeQualifier<T> service)
        {
            this.service = service;
        }

        @Override
        public T get()
        {
            // Given instances win over everything else, so a caller can override any type by
            // supplying an instance.
            final InstanceProvider<T> given = instances.select(service);
            if (!given.isUnsatisfied()) {
                return given.get();
            }
            // Constant singletons of the template's types come next, before any type is created.
            final InstanceProvider<T> constants = types().singletons().select(service);
            if (!constants.isUnsatisfied()) {
                return constants.get();
            }
            final Object self = self(service);
            if (self != null) {
                return cast(self);
            }
            // The first available provider in the template graph's order is created and returned;
            // later ones are not tried.
            final Set<TypeReflection<? extends T>> providers = providers(service);
            for (final TypeReflection<? extends T> provider : providers) {
                if (available(provider)) {
                    return cast(instance(provider));
                }
            }
            // The parent is tried only when no local provider is available.
            if (parent != null) {
                final InstanceProvider<T> inherited = parent.select(service);
                if (!inherited.isUnsatisfied()) {
                    return inherited.get();
                }
            }
            if (!providers.isEmpty()) {
                // Creating the first provider tells which of its dependencies is missing.
                return cast(instance(providers.iterator().next()));
            }
            throw TypeDependencyNotAvailableException.from(service);
        }

        @Override
        public boolean hasMultiple()
        {
            // count stops at its limit, so this never counts past two.
            return count(2) > 1;
        }

        @Override
        public boolean isUnsatisfied()
        {
            // Counting to one is enough to tell whether anything at all can be had, and nothing is
            // created.
            return count(1) == 0;
        }

        @Override
        public Iterator<T> iterator()
        {
            // Iterating creates every available provider instance, unlike the count-based checks.
            return all().iterator();
        }

        @Override
        public TypeQualifier<T> qualifier()
        {
            return service;
        }

        @Override
        public String toString()
        {
            return "Selection [scope=" + name + ", service=" + service + "]";
        }

        /**
         * Every instance of the service: those given, then those of the types, skipping the
         * types that fail (which are reported), then the parent's that are not of a type made
         * here.
         */
        private List<T> all()
        {
            final List<T> all = new ArrayList<>();
            add(all, instances.select(service));
            add(all, types().singletons().select(service));
            final Object self = self(service);
            if (self != null) {
                add(all, cast(self));
            }
            for (final TypeReflection<? extends T> provider : providers(service)) {
                if (!available(provider)) {
                    continue;
                }
                try {
                    // A provider that fails to create is passed to the template's failure reporter
                    // and skipped, so one failing type does not hide the other instances.
                    add(all, cast(instance(provider)));
                } catch (final RuntimeException e) {
                    template.injectionFailures().failed(name, service, provider.type(), e);
                }
            }
            if (parent != null) {
                // A parent instance is dropped when an instance of the same concrete class was
                // already found here, so a type made in both scopes appears once, from this scope.
                final Set<Class<?>> madeHere = new HashSet<>();
                for (final T instance : all) {
                    madeHere.add(instance.getClass());
                }
                for (final T inherited : parent.select(service)) {
                    if (!madeHere.contains(inherited.getClass())) {
                        add(all, inherited);
                    }
                }
            }
            return all;
        }

        private void add(final List<T> all, final Iterable<T> instances)
        {
            for (final T instance : instances) {
                add(all, instance);
            }
        }

        private void add(final List<T> all, final T instance)
        {
            // Identity decides duplicates: the same object reached by two routes appears once,
            // while equal but distinct objects are both kept.
            for (final T existing : all) {
                if (existing == instance) {
                    return;
                }
            }
            all.add(instance);
        }

        /**
         * Counts the instances to be had, up to the limit, creating none.
         */
        private int count(final int limit)
        {
            // Each source is counted only up to what is still needed; with limit 2 and one given
            // instance, at most one constant is counted.
            int count = size(instances.select(service), limit);
            if (count < limit) {
                count += size(types().singletons().select(service), limit - count);
            }
            if (count < limit && self(service) != null) {
                ++count;
            }
            if (count < limit) {
                for (final TypeReflection<? extends T> provider : providers(service)) {
                    // A provider counts when available reports true; no creation is attempted.
                    if (available(provider) && ++count >= limit) {
                        break;
                    }
                }
            }
            if (count < limit && parent != null) {
                final InstanceProvider<T> inherited = parent.select(service);
                // With one place left, being satisfied is enough. With two, hasMultiple decides:
                // limit 2, count 0 and a parent with several instances gives 2.
                if (limit - count == 1) {
                    count += inherited.isUnsatisfied() ? 0 : 1;
                } else {
                    count += inherited.hasMultiple() ? 2 : inherited.isUnsatisfied() ? 0 : 1;
                }
            }
            return count;
        }

        private int size(final Iterable<T> instances, final int limit)
        {
            int size = 0;
            // The iterator is stepped only up to the limit, so a large source is not walked in
            // full.
            for (final Iterator<T> iter = instances.iterator(); iter.hasNext() && size < limit; iter.next()) {
                ++size;
            }
            return size;
        }

        /**
         * Unchecked because of erasure, so a wrong type surfaces only where the caller uses the
         * result as T.
         */
        @SuppressWarnings("unchecked")
        private T cast(final Object instance)
        {
            return (T) instance;
        }

        private final TypeQualifier<T> service;
    }

    static final class Builder implements Injector.Builder
    {
        Builder(final InjectorTemplateImpl template)
        {
            this.template = Objects.requireNonNull(template);
        }

        @Override
        public Injector build()
        {
            return new InjectorImpl(this);
        }

        @Override
        public Builder instances(final Instances instances)
        {
            // Null is replaced by an empty Instances, so Selection never has to test for it.
            this.instances = instances == null ? Instances.builder().build() : instances;
            return this;
        }

        @Override
        public Builder name(final String name)
        {
            this.name = name;
            return this;
        }

        @Override
        public Builder parent(final Injector parent)
        {
            this.parent = parent;
            return this;
        }

        private final InjectorTemplateImpl template;
        private Instances instances = Instances.builder().build();
        /**
         * Defaults are an empty name and no parent, which gives a root injector.
         */
        private String name = "";
        private Injector parent;
    }
}
