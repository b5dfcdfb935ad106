package oracle.dbtools.common.identifiers;

/**
 * Identifies the tenant a pool or request belongs to.
 */
public interface TenantIdentifier extends CharSequence {
}
