/*
 * Exposes a secure configuration as an immutable string map by delegating to Maps.asMap.
 */
package oracle.dbtools.common.config;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.util.Maps;

public class AsMap {

	public static ImmutableMap<String, String> asMap(SecureConfiguration conf) {
		return Maps.asMap(conf);
	}
	
}
