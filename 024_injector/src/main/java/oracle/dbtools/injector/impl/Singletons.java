/*
 * Records the instances that one injector scope created. Each instance can be found by its exact
 * Class and is also kept in creation order, so the instances can be returned in that order.
 * Whether a type is created in this scope or left to the parent is delegated to the
 * SingletonAnnotations that the builder must be given.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.plugin.api.types.TypeReflection;

/**
 * The instances an injector created, one per type, in order of creation. Not thread safe: the
 * injector guards it.
 */
final class Singletons
{
    private Singletons(final String name, final SingletonAnnotations singletonAnnotations)
    {
        this.name = name;
        this.singletonAnnotations = singletonAnnotations;
    }

    /**
     * @return the instances in order of creation, leaving this empty
     */
    List<Object> clear()
    {
        // The copy is taken before clearing, so the returned list keeps every instance.
        final List<Object> all = instances();
        byType.clear();
        order.clear();
        return all;
    }

    /**
     * @return true if the type is created in this scope, false if in the parent scope
     */
    boolean createInThisScope(final TypeReflection<?> type)
    {
        return singletonAnnotations.createInThisScope(type);
    }

    Object get(final Class<?> type)
    {
        return byType.get(type);
    }

    /**
     * @return the instances in order of creation
     */
    List<Object> instances()
    {
        return new ArrayList<>(order);
    }

    String name()
    {
        return name;
    }

    void put(final Class<?> type, final Object instance)
    {
        // Only a type's first instance enters the order; a second put for the same type replaces
        // the lookup entry without adding to the order.
        if (byType.put(type, instance) == null) {
            order.add(instance);
        }
    }

    @Override
    public String toString()
    {
        return "Singletons [name=" + name + ", types=" + byType.keySet() + "]";
    }

    static Builder builder(final String name)
    {
        return new Builder(name);
    }

    private final String name;
    private final SingletonAnnotations singletonAnnotations;
    /**
     * Class keys compare by reference, so same-named classes from two class loaders are separate
     * entries.
     */
    private final Map<Class<?>, Object> byType = new IdentityHashMap<>();
    private final List<Object> order = new ArrayList<>();

    static final class Builder
    {
        private Builder(final String name)
        {
            this.name = name;
        }

        Singletons build()
        {
            // Throws NullPointerException when singletonAnnotations(...) was never set.
            return new Singletons(name, Objects.requireNonNull(singletonAnnotations));
        }

        Builder singletonAnnotations(final SingletonAnnotations singletonAnnotations)
        {
            this.singletonAnnotations = singletonAnnotations;
            return this;
        }

        private final String name;
        private SingletonAnnotations singletonAnnotations;
    }
}
