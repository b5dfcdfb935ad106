/*
 * Hands out builders of templates and injectors, all by delegating to InjectorsImpl. The class
 * loader given at construction is only stored and reported back by classLoader() and toString();
 * none of the builders returned here receive it.
 */
package oracle.dbtools.injector;

import oracle.dbtools.injector.impl.InjectorsImpl;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Entry point for making {@link InjectorTemplate}s and {@link Injector}s.
 */
public class Injectors
{
    /**
     * @param classLoader the class loader the types are loaded from
     */
    public Injectors(final ClassLoader classLoader)
    {
        this.classLoader = classLoader;
    }

    /**
     * @return the class loader the types are loaded from
     */
    public ClassLoader classLoader()
    {
        return classLoader;
    }

    /**
     * @param template the template of the injector
     * @return a builder of an injector over the template
     */
    public Injector.Builder injector(final InjectorTemplate template)
    {
        // Each call gives a new builder, so several injectors can be built from one template.
        return InjectorsImpl.injector(template);
    }

    /**
     * @return a builder of a template with no types and no scope annotations
     */
    public InjectorTemplate.Builder template()
    {
        return InjectorsImpl.template();
    }

    /**
     * @param types the types
     * @return a builder of a template with the given types and no scope annotations
     */
    public InjectorTemplate.Builder template(final TypeReflections types)
    {
        // Built on the empty template builder, so the result differs from template() only in the
        // types set here.
        return template().types(types);
    }

    @Override
    public String toString()
    {
        return "Injectors [classLoader=" + classLoader + "]";
    }

    private final ClassLoader classLoader;
}
