/*
 * Two modes, each holding the lowercase text that getValue() returns, while name() still gives
 * SCHEMA or POOL; SCHEMA is the default in AuthSettings.
 */
package oracle.dbtools.auth.settings;

/**
 * The level at which the JWT profile is configured, the value of
 * <code>security.jwt.profile.mode</code>.
 */
public enum JWTProfileMode {
    SCHEMA("schema"),
    POOL("pool");

    private final String value;

    JWTProfileMode(String value) {
        this.value = value;
    }

    /**
     * The setting value of this mode.
     */
    public String getValue() {
        return value;
    }
}
