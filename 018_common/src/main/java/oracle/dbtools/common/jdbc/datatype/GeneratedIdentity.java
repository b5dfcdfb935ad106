/*
 * Marker type that is never instantiated, since its only constructor is private.
 */
package oracle.dbtools.common.jdbc.datatype;

/**
 * Logical type of a value the database generates for an identity column: the client never
 * supplies it, it is returned by the statement that inserts the row.
 */
public final class GeneratedIdentity {

	private GeneratedIdentity() {
	}
}
