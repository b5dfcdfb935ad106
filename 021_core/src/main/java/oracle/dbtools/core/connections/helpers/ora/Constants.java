package oracle.dbtools.core.connections.helpers.ora;

/**
 * Shared constants of the Oracle connection helpers.
 */
public interface Constants {
}
