package oracle.dbtools.extension;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/**
 * An extension of the SQL command line: a command, found through the service loader, with its
 * name, description and version.
 */
public interface SQLCLService {

	/**
	 * @return the name of the extension
	 */
	String getExtensionName();

	/**
	 * @return what the extension does
	 */
	String getExtensionDescription();

	/**
	 * @return the version of the extension
	 */
	String getExtensionVersion();

	/**
	 * @return the listener that handles the extension's command
	 */
	Class<? extends CommandListener> getCommandListener();
}
