/*
 * Names used to qualify dependencies; ApplicationContext binds the configuration folder and URI
 * under conf-folder and conf-uri.
 */
package oracle.dbtools.common.app;

public interface NamedDependencies {

	public static final String CONFIGURATION_FOLDER = "conf-folder";
	public static final String WAR = "war";
	public static final String CONFIGURATION_URI = "conf-uri";
	public static final String STDOUT = "stdout";
	public static final String STDERR = "stderr";
	public static final String COMMAND_LINE_LOG = "commandlinelog";

}
