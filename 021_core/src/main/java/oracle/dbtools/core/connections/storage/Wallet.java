/*
 * Immutable pair of connection secrets in which a missing secret is always TextSecret.none(), so
 * callers can ask for either secret without a null check. empty() returns one shared instance,
 * while of(...) builds a new wallet and turns null arguments into none.
 */
package oracle.dbtools.core.connections.storage;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * The secrets of a connection definition: its password and proxy password. Either may be absent,
 * never {@code null}.
 */
public final class Wallet {

    /**
     * Shared by every empty() call; the wallet has no setters, so one instance can serve all
     * callers.
     */
    private static final Wallet EMPTY = new Wallet(TextSecret.none(), TextSecret.none());

    private final TextSecret password;
    private final TextSecret proxyPassword;

    private Wallet(TextSecret password, TextSecret proxyPassword) {
        // Null is replaced here so the getters never return null, whatever of(...) was given.
        this.password = password == null ? TextSecret.none() : password;
        this.proxyPassword = proxyPassword == null ? TextSecret.none() : proxyPassword;
    }

    /**
     * @return a wallet holding no secrets
     */
    public static Wallet empty() {
        return EMPTY;
    }

    /**
     * @param password      the password, may be {@code null}
     * @param proxyPassword the proxy password, may be {@code null}
     */
    public static Wallet of(TextSecret password, TextSecret proxyPassword) {
        return new Wallet(password, proxyPassword);
    }

    public TextSecret getPassword() {
        return password;
    }

    public TextSecret getProxyPassword() {
        return proxyPassword;
    }
}
