/*
 * Declares what an installation provider does for a given InstallType: it adds its options to a
 * command-line definition, reports their names, checks a configuration, and builds a
 * SecureConfiguration either by prompting (optionally seeded with settings) or non-interactively
 * from command-line options.
 */
package oracle.dbtools.installer.api;

import java.util.Map;
import java.util.Set;

import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;

public interface InstallationProvider
{
	SecureConfiguration prompts(InstallType installType, SecureConfiguration installParams) throws Exception;
	SecureConfiguration prompts(InstallType installType, SecureConfiguration installParams, Map<String,ConfigurationSetting> settings) throws Exception;
	SecureConfiguration nonInteractive(InstallType installType, final SecureConfiguration cmdLineOptions) throws Exception;
	void getCommandLineOptions(InstallType installType, CommandLineInterface.Definition cli);
	Set<String> getOptions();
	boolean validOptions(SecureConfiguration installParams) throws Exception;
}
