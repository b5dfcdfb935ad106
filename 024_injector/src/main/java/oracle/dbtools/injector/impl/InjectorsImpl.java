/*
 * Hands out fresh builders for templates and for injectors; an injector can only be built over a
 * template that this implementation produced.
 */
package oracle.dbtools.injector.impl;

import oracle.dbtools.injector.Injector;
import oracle.dbtools.injector.InjectorTemplate;

/**
 * Factory of the implementations, for {@link oracle.dbtools.injector.Injectors}.
 */
public final class InjectorsImpl
{
    private InjectorsImpl()
    {
    }

    /**
     * @param template a template made by {@link #template()}
     * @return builder of an injector over the template
     */
    public static Injector.Builder injector(final InjectorTemplate template)
    {
        // Because of the cast, a template from any other InjectorTemplate implementation fails
        // here with ClassCastException.
        return new InjectorImpl.Builder((InjectorTemplateImpl) template);
    }

    /**
     * @return builder of an empty template
     */
    public static InjectorTemplate.Builder template()
    {
        return InjectorTemplateImpl.builder();
    }
}
