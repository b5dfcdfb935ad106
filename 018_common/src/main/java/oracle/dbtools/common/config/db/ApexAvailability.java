/*
 * Three-valued availability state: AVAILABLE, UNAVAILABLE or UNKNOWN.
 */
package oracle.dbtools.common.config.db;

public enum ApexAvailability {
	AVAILABLE,
	UNAVAILABLE,
	UNKNOWN,
	;
}
