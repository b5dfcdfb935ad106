package oracle.dbtools.plugin.api.security.annotations;

/**
 * Over which transports a resource may be accessed.
 */
public enum TransportPolicy {
	/**
	 * Over HTTP or HTTPS.
	 */
	ANY,
	/**
	 * Over HTTPS only.
	 */
	SECURE
}
