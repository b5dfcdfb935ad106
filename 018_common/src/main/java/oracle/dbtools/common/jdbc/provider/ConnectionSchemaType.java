/*
 * Enumerates which credentials a pool connection is opened with; HasConnection.getConnection takes
 * one, and its no-argument form passes DEFAULT.
 */
package oracle.dbtools.common.jdbc.provider;

/**
 * Which credentials a connection for a pool is made with.
 */
public enum ConnectionSchemaType {
	/** The pool's own (or the requested) schema. */
	DEFAULT,
	/** The pool's administrator credentials, for a non CDB pool. */
	ADMINISTRATOR,
	/** The pool's CDB administrator credentials, for a CDB pool. */
	CDB_ADMINISTRATOR,
	/** Administrator or CDB administrator, whichever the target database needs. */
	TARGET_BASED_ADMINISTRATOR,
	;
}
