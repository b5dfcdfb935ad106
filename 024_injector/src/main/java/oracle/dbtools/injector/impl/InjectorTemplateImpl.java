package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.util.Objects;

import oracle.dbtools.injector.InjectionFailures;
import oracle.dbtools.injector.InjectorTemplate;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Template holding the elements needed to create an {@link oracle.dbtools.injector.Injector}.
 * <p>
 * The template can be used repeatedly and provides callers with read-only
 * access to an injector template's elements.  It is not recommended to modify
 * the exposed containers.
 * </p>
 */
public class InjectorTemplateImpl implements InjectorTemplate
{

    /**
     * Construct the template.
     * @param graph the {@link DependencyGraph} (never null)
     * @param injectionFailures the {@link InjectionFailures} (never null)
     * @param singletonAnnotations the singleton annotations (never null)
     */
    InjectorTemplateImpl(final DependencyGraph graph, final InjectionFailures injectionFailures, final SingletonAnnotations singletonAnnotations)
    {
        this.graph = graph;
        this.singletonAnnotations = singletonAnnotations;
        this.injectionFailures = injectionFailures;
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
        if (!(obj instanceof InjectorTemplateImpl)) {
            return false;
        }
        InjectorTemplateImpl other = (InjectorTemplateImpl) obj;
        // injectionFailures takes no part in equality or hashing, so templates that differ only in
        // failures compare equal.
        return Objects.equals(graph, other.graph) && Objects.equals(singletonAnnotations, other.singletonAnnotations);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(graph, singletonAnnotations);
    }

    @Override
    public Builder modify()
    {
        return new InjectorTemplateImpl.Builder(this);
    }

    @Override
    public TypeReflections types()
    {
        return graph.types();
    }

    /**
     * @return {@link DependencyGraph} (never null)
     */
    DependencyGraph graph()
    {
        return graph;
    }

    /**
     * @return elements (never null)
     */
    InjectionFailures injectionFailures()
    {
        return injectionFailures;
    }

    /**
     * @return elements (never null)
     */
    SingletonAnnotations singletonAnnotations()
    {
        return singletonAnnotations;
    }

    /**
     * Template method providing the default {@link Singletons} builder.
     * @param name the name
     * @param singletonAnnotations the singleton annotations
     * @return {@link Singletons.Builder} instance
     */
    Singletons.Builder singletons(final String name, final SingletonAnnotations singletonAnnotations)
    {
        final Singletons.Builder singletons = Singletons.builder(name)
                                                        .singletonAnnotations(singletonAnnotations);
        return singletons;
    }

    static Builder builder()
    {
        return new InjectorTemplateImpl.Builder(null);
    }

    static class Builder implements InjectorTemplate.Builder
    {
        protected Builder(final InjectorTemplateImpl existing)
        {
            // A fresh template starts from a builder already set to empty types, so it is modified
            // and build() produces a graph. A copied template reuses the existing graph unless
            // something changes.
            this.graph = existing==null? DependencyGraph.builder().types(NO_TYPES): existing.graph().modify();
            this.singletonAnnotations = existing==null? SingletonAnnotations.empty().modify(): existing.singletonAnnotations().modify();
            // A copy shares the same failures instance as its source.
            this.injectionFailures = existing==null? InjectorLog.failures(): existing.injectionFailures();
        }

        @Override
        public InjectorTemplateImpl build()
        {
            // Can throw CyclicDependencyException when the types have a reference cycle.
            final DependencyGraph graph = this.graph.build();
            // Annotations are bound to the freshly built graph's types, so scope lookups match the
            // graph's reflections.
            final SingletonAnnotations singletonAnnotations = this.singletonAnnotations.types(graph.types()).build();
            final InjectorTemplateImpl template = new InjectorTemplateImpl(graph, injectionFailures, singletonAnnotations);
            return template;
        }

        @Override
        public Builder injectionFailures(InjectionFailures injectionFailures)
        {
            this.injectionFailures = injectionFailures;
            return this;
        }

        @Override
        public Builder singletonAnnotation(Class<? extends Annotation> annotation, boolean delegateToParent)
        {
            singletonAnnotations.singletonAnnotation(annotation, delegateToParent);
            return this;
        }

        @Override
        public Builder types(TypeReflections types)
        {
            graph.types(types);
            return this;
        }

        protected final DependencyGraph.Builder graph;
        protected final SingletonAnnotations.Builder singletonAnnotations;
        protected InjectionFailures injectionFailures;
    }

    private final DependencyGraph graph; // never null
    private final transient InjectionFailures injectionFailures; // never null
    private final SingletonAnnotations singletonAnnotations; // never null

    private static final TypeReflections NO_TYPES = TypeReflections.builder().build();
}
