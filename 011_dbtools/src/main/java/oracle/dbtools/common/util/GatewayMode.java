package oracle.dbtools.common.util;

/**
 * How the PL/SQL gateway calls procedures, the setting <code>plsql.gateway.mode</code>.
 */
public enum GatewayMode {
	/** The gateway is off. */
	DISABLED,
	/** Procedures are called as the database user the gateway proxies to. */
	PROXIED,
	/** Procedures are called directly as the database user of the pool. */
	DIRECT;
}
