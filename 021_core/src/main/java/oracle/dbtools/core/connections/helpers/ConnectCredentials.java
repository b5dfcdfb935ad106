package oracle.dbtools.core.connections.helpers;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * Container to store connection credentials.
 */
public final class ConnectCredentials {
    private final String username;
    private final TextSecret password;
    private final String role;

    public String getUsername() {
        return username;
    }

    public TextSecret getPassword() {
        return password;
    }

    public String getRole() {
        return role;
    }

    private ConnectCredentials(String usename, TextSecret password, String role) {
        this.username = usename;
        // Only the password is copied, so the caller's TextSecret can be changed or cleared
        // without affecting this instance; the strings are kept as given.
        this.password = TextSecret.copyOf(password);
        this.role = role;
    }

    /**
     * Constructs a new {@code ConnectCredentials} instance with the given parameters. The {@code password}
     * is stored as a copy.
     *
     * @param username Oracle Database user name
     * @param password Oracle Database password
     * @param role optional role {@code String} to include
     * @return a constructed {@code ConnectCredentials} instance
     */
    public static ConnectCredentials of(String username, TextSecret password, String role) {
        return new ConnectCredentials(username, password, role);
    }
}
