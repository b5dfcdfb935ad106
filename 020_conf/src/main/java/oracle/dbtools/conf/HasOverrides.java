package oracle.dbtools.conf;

import oracle.dbtools.common.SecureConfiguration;

/**
 * Interface by which overridden settings can be discovered.
 * 
 */
public interface HasOverrides {
	
	/**
	 * Settings that override others, as a configuration of their own.
	 */
	SecureConfiguration overrides();

}
