package oracle.dbtools.plugin.api.conf;

/**
 * Whether a configuration setting is listed in the documentation.
 */
public enum ConfigurationStatus {
	/**
	 * A documented, supported setting.
	 */
	DOCUMENTED,
	/**
	 * A setting that still works but is on its way out; it is listed as deprecated.
	 */
	DEPRECATED,
	/**
	 * A setting that works but is not listed.
	 */
	UNDOCUMENTED
}
