package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Collection;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;

/**
 * The primary key proxies of an Oracle physical model.
 */
public class PKProxySetOracle extends RelationalObjectProxySet {

	public Collection<?> getElements() {
		return null;
	}
}
