/*
 * Identifies the database user a request's connection is proxied to by user name alone, and finds
 * that principal inside a CompoundPrincipal. Two instances with the same name are equal and share
 * a hash code, so they act as one key in sets and maps.
 */
package oracle.dbtools.common.jdbc;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

import oracle.dbtools.common.util.CompoundPrincipal;

/**
 * Names the database user a request's connection is proxied to.
 */
public final class JDBCProxyPrincipal implements Principal, Serializable {
    private static final long serialVersionUID = 5318790542637604231L;

    private final String user;

    public JDBCProxyPrincipal(String user) {
        this.user = Objects.requireNonNull(user);
    }

    @Override
    public String getName() {
        return user;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof JDBCProxyPrincipal && user.equals(((JDBCProxyPrincipal) obj).user);
    }

    @Override
    public int hashCode() {
        return user.hashCode();
    }

    @Override
    public String toString() {
        return "JDBCProxyPrincipal [" + user + "]";
    }

    /**
     * @return the proxy user named in the compound principal, or null when there is none
     */
    public static String jdbcProxyUser(CompoundPrincipal principal) {
        // A null compound principal and one holding no JDBCProxyPrincipal both give null rather
        // than an exception.
        JDBCProxyPrincipal proxy = principal == null ? null : principal.principal(JDBCProxyPrincipal.class);
        return proxy == null ? null : proxy.getName();
    }
}
