package oracle.dbtools.common.identifiers;

/**
 * Identifies a request, for example in logs and error reports.
 */
public interface RequestIdentifier extends CharSequence {
}
