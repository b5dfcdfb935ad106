/*
 * Has two states; of turns a boolean flag into ENABLED or DISABLED.
 */
package oracle.dbtools.http.errors;

/**
 * Whether diagnostic detail (trace log, stack trace) is shown in error responses.
 */
public enum TracingStatus {
	ENABLED, DISABLED;

	public static TracingStatus of(boolean enabled) {
		return enabled ? ENABLED : DISABLED;
	}
}
