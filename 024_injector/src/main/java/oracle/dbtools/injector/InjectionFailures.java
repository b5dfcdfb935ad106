package oracle.dbtools.injector;

import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Receives the failures an {@link Injector} skips over: a provider of a service that could not be
 * created while every provider of the service was asked for.
 */
public interface InjectionFailures
{
    /**
     * @param scope the name of the injector
     * @param service the service being resolved
     * @param type the provider type that failed
     * @param cause why it failed
     */
    void failed(String scope, TypeQualifier<?> service, Class<?> type, Throwable cause);
}
