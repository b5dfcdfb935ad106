/*
 * Holds an immutable pagination position, made of an item offset, a page offset and a limit,
 * behind the PaginationContext interface. New values come only through the nested Builder.
 * builder(deps) starts from zeros, while builder(deps, existing) or modify() copies an existing
 * context so a caller can change one field and build a new instance. Equality and hashing use just
 * the three numbers, read through the interface accessors, so any PaginationContext with the same
 * values compares equal; the Dependencies object is carried along but takes no part.
 */
package oracle.dbtools.http.resource.pagination.impl;

import java.util.Arrays;

import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.plugin.api.pagination.PaginationContext;

class PaginationContextImpl implements PaginationContext, ImmutableBean {

    /**
     * Mutable counterpart used to assemble a context. Each setter returns the builder for
     * chaining, and any field never set stays 0.
     */
    static class Builder implements PaginationContext.Builder {
        private final Dependencies deps;
        private long itemOffset;
        private long limit;
        private long pageOffset;

        Builder(Dependencies deps) {
            this.deps = deps;
        }

        /**
         * Copies through the accessors, so the source may be any PaginationContext implementation,
         * not only this class.
         */
        Builder(Dependencies deps, PaginationContext existing) {
            this(deps);
            itemOffset = existing.itemOffset();
            pageOffset = existing.pageOffset();
            limit = existing.limit();
        }

        /**
         * Arguments follow the constructor's order of itemOffset, pageOffset, limit, which differs
         * from the field declaration order; swapping them would silently exchange page offset and
         * limit.
         */
        public PaginationContext build() {
            return new PaginationContextImpl(deps, itemOffset, pageOffset, limit);
        }

        /**
         * Compares the values set so far with a PaginationContext's accessors, so a builder can be
         * checked against the context it would build.
         */
        @Override
        public boolean equals(final Object obj) {
            if( this == obj ) return true;
            if( obj == null ) return false;
            if( !(obj instanceof PaginationContext other) ) return false;

            if( !_equals(itemOffset, other.itemOffset()) ) return false;
            if( !_equals(pageOffset, other.pageOffset()) ) return false;
            if( !_equals(limit, other.limit()) ) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return _hashCode(itemOffset, pageOffset, limit);
        }

        public PaginationContext.Builder itemOffset(final long itemOffset) {
            this.itemOffset = itemOffset;
            return this;
        }

        public PaginationContext.Builder limit(final long limit) {
            this.limit = limit;
            return this;
        }

        public PaginationContext.Builder pageOffset(final long pageOffset) {
            this.pageOffset = pageOffset;
            return this;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();

            builder.append("PaginationContextImpl [");
            builder.append("itemOffset=");
            builder.append(itemOffset);
            builder.append("pageOffset=");
            builder.append(pageOffset);
            builder.append("limit=");
            builder.append(limit);
            builder.append("]");

            return builder.toString();
        }
    }

    static class Dependencies {
    }

    /**
     * Handed on to builders made by modify() so that derived contexts keep the same dependencies.
     * It is transient and left out of equals and hashCode.
     */
    private final transient Dependencies deps;
    private final long itemOffset;
    private final long limit;
    private final long pageOffset;

    private PaginationContextImpl(
            final Dependencies deps,

            final long itemOffset,

            final long pageOffset,

            final long limit
            ) {
        this.deps = deps;

        this.itemOffset = itemOffset;

        this.pageOffset = pageOffset;

        this.limit = limit;
    }

    @Override
    public boolean equals(final Object obj) {
        if( this == obj ) return true;
        if( obj == null ) return false;
        if( !(obj instanceof PaginationContext other) ) return false;

        if( !_equals(itemOffset, other.itemOffset()) ) return false;
        if( !_equals(pageOffset, other.pageOffset()) ) return false;
        if( !_equals(limit, other.limit()) ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return _hashCode(itemOffset, pageOffset, limit);
    }

    public long itemOffset() {
        return itemOffset;
    }

    public long limit() {
        return limit;
    }

    @Override
    public PaginationContextImpl.Builder modify() {
        return builder(deps, this);
    }

    public long pageOffset() {
        return pageOffset;
    }

    /**
     * Fields are appended back to back, giving for example PaginationContextImpl
     * [itemOffset=20pageOffset=2limit=10].
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        builder.append("PaginationContextImpl [");
        builder.append("itemOffset=");
        builder.append(itemOffset);
        builder.append("pageOffset=");
        builder.append(pageOffset);
        builder.append("limit=");
        builder.append(limit);
        builder.append("]");

        return builder.toString();
    }

    static PaginationContextImpl.Builder builder(final Dependencies deps) {
        return new PaginationContextImpl.Builder(deps);
    }

    static PaginationContextImpl.Builder builder(final Dependencies deps, final PaginationContext existing) {
        return new PaginationContextImpl.Builder(deps, existing);
    }

    /**
     * Both arguments arrive here as boxed Long values, so Long.equals compares the numbers; the
     * null branch is never taken by this class's callers.
     */
    private static boolean _equals(final Object obj1, final Object obj2) {
        if( null == obj1 )
            return null == obj2;

        return obj1.equals(obj2);
    }

    /**
     * The long arguments are boxed into an array, so a builder and an instance with the same three
     * values hash identically, consistent with equals.
     */
    private static int _hashCode(final Object... values) {
        return Arrays.hashCode(values);
    }
}
