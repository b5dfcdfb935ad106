/*
 * Receives a configuration's name and new value when it changes, or only its name when it is
 * removed.
 */
package oracle.dbtools.common.config;

import java.util.EventListener;

import oracle.dbtools.common.SecureConfiguration;

public interface ConfigurationEventListener extends EventListener {

	void configurationChanged(String name, SecureConfiguration config);
	
	void configurationRemoved(String name);
	
}
