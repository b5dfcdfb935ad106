/*
 * Wraps a non-null string so session tokens compare by value: two tokens are equal and hash alike
 * exactly when their texts match, which lets them serve as map keys, and toString hands back the
 * text unchanged.
 */
package oracle.dbtools.auth.sessions;

import java.util.Objects;

/**
 * An opaque token identifying an authenticated session, e.g. the value of a session cookie. Its
 * text form is {@link #toString()}.
 */
public final class SecurityToken {

    private final String value;

    private SecurityToken(String value) {
        // of(null) fails here with NullPointerException, so every token has text.
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SecurityToken && value.equals(((SecurityToken) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * The token of the given text form.
     */
    public static SecurityToken of(String value) {
        return new SecurityToken(value);
    }
}
