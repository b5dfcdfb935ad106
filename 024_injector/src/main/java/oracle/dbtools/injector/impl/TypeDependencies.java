/*
 * Pairs a class with the dependencies it directly declares and gives the pair value semantics:
 * equals, hashCode and toString look at the array's elements, not at its identity.
 */
package oracle.dbtools.injector.impl;

import java.util.Arrays;
import java.util.Objects;

import oracle.dbtools.plugin.api.types.TypeDependency;

/**
 * A type of a {@link DependencyGraph} with its direct dependencies.
 */
final class TypeDependencies
{
    TypeDependencies(final Class<?> type, final TypeDependency[] dependencies)
    {
        this.type = Objects.requireNonNull(type);
        // The array is kept as passed, not copied, while dependencies() hands out clones, so only
        // the code that built this object can change the array's contents.
        this.dependencies = dependencies;
    }

    TypeDependency[] dependencies()
    {
        return dependencies.clone();
    }

    Class<?> type()
    {
        return type;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TypeDependencies)) {
            return false;
        }
        final TypeDependencies other = (TypeDependencies) obj;
        return type.equals(other.type) && Arrays.equals(dependencies, other.dependencies);
    }

    @Override
    public int hashCode()
    {
        // Hashes the array's contents, consistent with the Arrays.equals used in equals.
        return Objects.hash(type, Arrays.hashCode(dependencies));
    }

    @Override
    public String toString()
    {
        return type.getName() + " " + Arrays.toString(dependencies);
    }

    private final Class<?> type;
    private final TypeDependency[] dependencies;
}
