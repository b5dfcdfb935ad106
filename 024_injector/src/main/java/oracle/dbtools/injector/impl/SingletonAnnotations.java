package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.dbtools.plugin.api.types.TypeReflection;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Container of singleton annotations.
 */
class SingletonAnnotations
{

    /**
     * Construct an annotation container.
     * @param types the {@link TypeReflections}.
     * @param singletonAnnotations {@link Set} of annotation classes.
     * @param delegateToParent {@link Set} of annotation classes.
     * @throws NullPointerException if any argument is null
     */
    SingletonAnnotations(final TypeReflections types, final Set<Class<? extends Annotation>> singletonAnnotations, final Set<Class<? extends Annotation>> delegateToParent)
    {
        Objects.requireNonNull(types);
        Objects.requireNonNull(singletonAnnotations);
        Objects.requireNonNull(delegateToParent);
        this.types = types;
        // Identity sets compare annotation classes by reference. The sets are copied, so later
        // changes to the arguments do not affect this container.
        this.singletonAnnotations = identityHashSet(singletonAnnotations);
        this.delegateToParent = identityHashSet(delegateToParent);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SingletonAnnotations)) {
            return false;
        }
        SingletonAnnotations other = (SingletonAnnotations) obj;
        // types is left out, so containers with the same annotation sets compare equal even over
        // different reflections.
        return Objects.equals(delegateToParent, other.delegateToParent) && Objects.equals(singletonAnnotations, other.singletonAnnotations);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(delegateToParent, singletonAnnotations);
    }


    /**
     * @param type the type
     * @return true if the given {@code Class} must be created in this scope (the child),
     * or false if it must be created in its parent
     */
    final boolean createInThisScope(final Class<?> type)
    {
        // types.forType must return metadata for this class; mustCreateInParentScope dereferences
        // it.
        return createInThisScope(types.forType(type));
    }

    /**
     * @param type the type metadata
     * @return true if the given {@code Class} type metadata must be created in this scope (the child),
     * or false if it must be created in its parent
     */
    final boolean createInThisScope(final TypeReflection<?> type)
    {
        return !mustCreateInParentScope(type);
    }

    Builder modify()
    {
        // The builder starts from copies of both sets and keeps the same reflections.
        return new Builder(singletonAnnotations, delegateToParent).types(types);
    }

    private final boolean isDelegateToParentSingletonAnnotation(final Class<? extends Annotation> annotation)
    {
        return delegateToParent.contains(annotation);
    }

    @SuppressWarnings("null")
    private final boolean mustCreateInParentScope(final TypeReflection<?> type)
    {
        final Annotation scope = type.scope();
        // An unscoped type is created in the child scope.
        if (scope==null) {
            // default behavior of Injector is that singleton is created in the
            // child scope if scope has no annotation.
        } else if (isDelegateToParentSingletonAnnotation(scope.annotationType())) {
            return true;
        }
        return false;
    }

    /**
     * @return empty annotations
     */
    public static SingletonAnnotations empty()
    {
        return EMPTY;
    }

    static Builder builder()
    {
        return new Builder(Collections.<Class<? extends Annotation>>emptySet(),
                Collections.<Class<? extends Annotation>>emptySet());
    }

    private static final Set<Class<? extends Annotation>> identityHashSet(final Iterable<Class<? extends Annotation>> annotations)
    {
        final Map<Class<? extends Annotation>,Boolean> map = new IdentityHashMap<>();
        final Set<Class<? extends Annotation>> items = Collections.newSetFromMap(map);
        for (final Class<? extends Annotation> annotation : annotations) {
            items.add(annotation);
        }
        return items;
    }

    static class Builder
    {
        private Builder(final Set<Class<? extends Annotation>> singletonAnnotations, final Set<Class<? extends Annotation>> delegateToParent)
        {
            // Copies into new identity sets so that changes made through the builder never reach
            // the source container.
            this.singletonAnnotations = identityHashSet(singletonAnnotations);
            this.delegateToParent = identityHashSet(delegateToParent);
        }

        SingletonAnnotations build()
        {
            // Throws NullPointerException if types was never set.
            return new SingletonAnnotations(types, singletonAnnotations, delegateToParent);
        }

        Builder singletonAnnotation(Class<? extends Annotation> singletonAnnotation, boolean delegateToParent)
        {
            // Registering again with delegateToParent false removes an earlier delegation, so the
            // last call wins.
            this.singletonAnnotations.add(singletonAnnotation);
            if (delegateToParent) {
                this.delegateToParent.add(singletonAnnotation);
            } else {
                this.delegateToParent.remove(singletonAnnotation);
            }
            return this;
        }

        Builder types(TypeReflections types)
        {
            this.types = types;
            return this;
        }

        private final Set<Class<? extends Annotation>> singletonAnnotations;
        private final Set<Class<? extends Annotation>> delegateToParent;
        private TypeReflections types;
    }

    private final Set<Class<? extends Annotation>> singletonAnnotations;
    private final Set<Class<? extends Annotation>> delegateToParent;
    private final transient TypeReflections types;

    /**
     * Depends on DependencyGraph.EMPTY, so DependencyGraph's static fields must be initialised
     * first; it must not refer back to this class while they initialise.
     */
    private static final SingletonAnnotations EMPTY = SingletonAnnotations.builder()
                                                                          .types(DependencyGraph.empty().types())
                                                                          .build();
}
