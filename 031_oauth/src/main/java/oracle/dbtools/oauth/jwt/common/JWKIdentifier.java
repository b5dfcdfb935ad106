/*
 * Value key for finding a JWK: a required kid plus an optional x5t, with both compared. An
 * identifier with an x5t is therefore not equal to one with the same kid and no x5t, which is why
 * JWKSet also stores each such key under a kid-only identifier.
 */
package oracle.dbtools.oauth.jwt.common;

import java.util.Objects;

/**
 * Identifies a JSON Web Key by its kid and optional x5t.
 */
public class JWKIdentifier {

    private final String kid;
    private final String x5t;

    public JWKIdentifier(String x5t, String kid) {
        // Only kid is checked; x5t may be null.
        if (kid == null || kid.trim().isEmpty()) {
            throw new IllegalArgumentException("The x5t or the kid must provide  a valid value");
        }
        this.x5t = x5t;

        this.kid = kid;
    }

    public String getKid() {
        return this.kid;
    }

    public String getX5T() {
        return this.x5t;
    }

    public boolean hasX5T() {
        if (x5t == null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Both x5t and kid take part, so a null x5t hashes and compares apart from any non-null
        // one.
        return Objects.hash(x5t, kid);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        JWKIdentifier other = (JWKIdentifier) obj;
        return Objects.equals(kid, other.kid)
                && Objects.equals(x5t, other.x5t);
    }

    @Override
    public String toString() {
        // For example, kid "k1" without an x5t prints "kid:k1".
        return "kid:" + kid + (x5t != null ? (" x5t:" + x5t) : "");
    }

    public enum Type {
        JWT, JWK;
    }

}
