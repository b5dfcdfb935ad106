/*
 * Named lookup of secure configurations that can also be iterated by name and sized; DEFAULT and
 * DEFAULT_CONFIGURATION are fixed names.
 */
package oracle.dbtools.common.config;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.HasSize;
import oracle.dbtools.common.util.Lookup;

public interface Configurations extends Lookup<SecureConfiguration>, Iterable<String>, HasSize {

	static final String DEFAULT = "defaults";
	static final String DEFAULT_CONFIGURATION = "apex";

	boolean exists(String name);
	
	SecureConfiguration get(String name);
	
}
