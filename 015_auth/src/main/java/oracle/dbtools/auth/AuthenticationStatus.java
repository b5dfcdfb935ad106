package oracle.dbtools.auth;

/**
 * The outcome of an authentication attempt.
 */
public enum AuthenticationStatus {
    /**
     * The authenticator does not know the credentials, another authenticator may.
     */
    UNKNOWN,
    /**
     * The credentials were verified.
     */
    VALID,
    /**
     * The credentials were recognised and rejected.
     */
    INVALID,
    /**
     * The credentials may be right, but the party is not allowed to authenticate now (e.g. it is
     * locked out).
     */
    NOT_AUTHORIZED,
}
