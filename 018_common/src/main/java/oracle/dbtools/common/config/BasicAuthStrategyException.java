/*
 * Checked exception raised for a pool whose configuration turns on both a request authentication
 * function and database authentication; its fixed message names both settings.
 */
package oracle.dbtools.common.config;

/**
 * A pool configuration enables two ways of authenticating basic credentials at once: a request
 * authentication function (security.requestAuthenticationFunction) and database authentication
 * (jdbc.auth.enabled). Only one of them may be used.
 */
public class BasicAuthStrategyException extends Exception {
	private static final long serialVersionUID = -3345040468519357117L;

	public BasicAuthStrategyException() {
		super("security.requestAuthenticationFunction and jdbc.auth.enabled cannot both be enabled for the same pool");
	}
}
