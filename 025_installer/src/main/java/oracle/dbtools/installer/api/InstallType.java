package oracle.dbtools.installer.api;

/**
 * The kind of installer run an {@link InstallationProvider} contributes to.
 */
public enum InstallType {
	/** A new install into a database */
	INSTALL,
	/** A new install into an autonomous database */
	INSTALL_ADB,
	/** Repairing an existing install */
	INSTALL_REPAIR,
	/** Removing an install */
	UNINSTALL
}
