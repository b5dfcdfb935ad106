package oracle.dbtools.injector;

import java.lang.annotation.Annotation;

import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Reusable, immutable description of what an {@link Injector} can create: the types, the scope
 * annotations that make a type a singleton, and where injection failures are reported.
 * Templates are made by {@link Injectors#template(TypeReflections)}.
 */
public interface InjectorTemplate
{
    /**
     * @return a builder starting from this template; building it unchanged gives an equal
     *         template
     */
    Builder modify();

    /**
     * @return the types this template can create
     */
    TypeReflections types();

    /**
     * Mutable builder of {@link InjectorTemplate} instances.
     */
    interface Builder
    {
        /**
         * @return the template
         * @throws oracle.dbtools.injector.impl.CyclicDependencyException when a new template's
         *         types depend on each other in a cycle
         */
        InjectorTemplate build();

        /**
         * @param injectionFailures where failures to create an instance are reported
         * @return this builder
         */
        Builder injectionFailures(InjectionFailures injectionFailures);

        /**
         * Registers a scope annotation.
         * @param annotation the scope annotation
         * @param delegateToParent true when a type bearing the annotation is created in the
         *            parent injector (if that injector can create it), false when it is created
         *            in the injector that is asked for it
         * @return this builder
         */
        Builder singletonAnnotation(Class<? extends Annotation> annotation, boolean delegateToParent);

        /**
         * @param types the types of the template
         * @return this builder
         */
        Builder types(TypeReflections types);
    }
}
