/*
 * Wraps a plugin-API TypeDependency and maps its kind onto a local Kind enum once, at
 * construction. Equality and hashing both rest only on the wrapped delegate. The qualifier, type
 * and string form are read straight from the delegate, and description() builds a " requires
 * <qualifier>" fragment.
 */
package oracle.dbtools.injector.impl;

import java.util.Objects;

import oracle.dbtools.plugin.api.types.TypeDependency;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Typesafe wrapper around {@link oracle.dbtools.plugin.api.types.TypeDependency}.
 */
class Dependency
{
    Dependency(final TypeDependency delegate)
    {
        // The kind is converted once here, so isOptional() and kind() compare enum constants
        // without going back to the delegate.
        this.kind = convert(delegate.kind());
        this.delegate = delegate;
        // The hash is cached because the delegate is final. It is derived from the delegate alone,
        // which keeps it consistent with equals().
        this.hashCode = Objects.hash(delegate);
    }

    public TypeQualifier<?> qualifier()
    {
        return delegate.qualifier();
    }

    public String description()
    {
        final StringBuilder b = new StringBuilder();
        b.append(" requires ");
        final TypeQualifier<?> constraint = qualifier();
        b.append(constraint);
        return b.toString();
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
        if (!(obj instanceof Dependency)) {
            return false;
        }
        Dependency other = (Dependency) obj;
        return Objects.equals(delegate, other.delegate);
    }

    @Override
    public int hashCode()
    {
        return this.hashCode;
    }

    public boolean isOptional()
    {
        return Kind.OPTIONAL==kind;
    }

    @Override
    public String toString()
    {
        return delegate.toString();
    }

    public Class<?> type()
    {
        return delegate.type();
    }

    Kind kind()
    {
        return kind;
    }

    /**
     * Maps each API kind to the local constant of the same name. REQUIRED and any constant not
     * listed fall through to REQUIRED. A null kind throws NullPointerException from the switch.
     */
    private Kind convert(TypeDependency.Kind kind)
    {
        switch (kind) {
        case PROVIDER:
            return Kind.PROVIDER;
        case MULTIPLE:
            return Kind.MULTIPLE;
        case OPTIONAL:
            return Kind.OPTIONAL;
        case REQUIRED:
        default:
            return Kind.REQUIRED;
        }
    }

    private final TypeDependency delegate;
    private final transient Kind kind;
    private final transient int hashCode;

    enum Kind
    {
        REQUIRED,
        MULTIPLE,
        OPTIONAL,
        PROVIDER;
    }
}
