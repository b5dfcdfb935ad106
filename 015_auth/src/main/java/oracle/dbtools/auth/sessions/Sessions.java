package oracle.dbtools.auth.sessions;

/**
 * Keeps the authenticated sessions that {@link SecurityToken}s identify.
 */
public interface Sessions {
}
