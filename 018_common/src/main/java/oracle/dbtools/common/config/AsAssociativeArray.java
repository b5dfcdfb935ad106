/*
 * Adapts a SecureConfiguration to the AssociativeArray interface, so code that works on key/value
 * arrays (such as AssociativeArrays.merge) can use a configuration directly. Lookups, iteration
 * and size read the wrapped configuration on each call, so later changes to it show through the
 * view.
 */
package oracle.dbtools.common.config;

import java.util.Iterator;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Iterables;

/**
 * View of a {@link SecureConfiguration} as an associative array.
 */
public final class AsAssociativeArray extends AssociativeArrays.Base<String, TextOrTextSecret> {

	private final SecureConfiguration conf;
	
	private AsAssociativeArray(SecureConfiguration conf) {
		this.conf = conf;
	}

	@Override
	public TextOrTextSecret get(Object key) {
		return conf.getTextOrTextSecret(key.toString());
	}

	@Override
	public Iterator<String> iterator() {
		return conf.propertyNames().iterator();
	}

	@Override
	public int size() {
		// Each call walks every property name, so the cost grows with the number of entries.
		return Iterables.size(conf.propertyNames());
	}
	
	/**
	 * Null input returns null. A configuration that already is an AssociativeArray is returned as
	 * is, cast, so no wrapper is stacked on it. Any other configuration gets a new view.
	 */
	public static AssociativeArray<String, TextOrTextSecret> asAssociativeArray(SecureConfiguration conf) {
		AssociativeArray<String, TextOrTextSecret> values = null;
		if (conf != null) {
			if (!(conf instanceof AssociativeArray)) {
				return new AsAssociativeArray(conf);
			}
            values = (AssociativeArray<String, TextOrTextSecret>)conf;
		}
		return values;
	}

}
