package oracle.dbtools.injector;

import java.io.Closeable;

import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * A scope of instances. A service is looked up, in order, among the instances given to the
 * injector, the injector itself (as {@link InstanceLocator} or {@link Injector}) and its types
 * (as {@link oracle.dbtools.plugin.api.types.TypeLocator}), the types of its template, in
 * priority order, and then the parent injector.
 * <p>
 * Each type is created at most once per injector. A type bearing a scope annotation registered
 * to delegate to the parent is created in the parent, when the parent can create it. Closing the
 * injector closes the {@link AutoCloseable} instances it created, the last created first.
 * </p>
 */
public interface Injector extends InstanceLocator, Closeable
{
    /**
     * Closes the instances this injector created, in reverse order of creation.
     */
    @Override
    void close();

    /**
     * @return the instances created by this injector so far, in order of creation
     */
    Iterable<Object> created();

    /**
     * @return the instances given to this injector
     */
    Instances instances();

    /**
     * @return the name of this scope
     */
    String name();

    /**
     * @return the parent injector, or null
     */
    Injector parent();

    /**
     * Select the providers of a service. Nothing is created until the result is asked for an
     * instance.
     */
    @Override
    <T> InstanceProvider<T> select(TypeQualifier<T> service);

    /**
     * @return the template of this injector
     */
    InjectorTemplate template();

    /**
     * @return the types this injector can create
     */
    TypeReflections types();

    /**
     * Mutable builder of {@link Injector} instances.
     */
    interface Builder
    {
        /**
         * @return the injector
         */
        Injector build();

        /**
         * @param instances the instances the injector provides as they are
         * @return this builder
         */
        Builder instances(Instances instances);

        /**
         * @param name the name of the scope
         * @return this builder
         */
        Builder name(String name);

        /**
         * @param parent the parent injector, may be null
         * @return this builder
         */
        Builder parent(Injector parent);
    }
}
