package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Collection;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;

/**
 * The foreign key proxies of an Oracle physical model.
 */
public class FKProxySetOracle extends RelationalObjectProxySet {

	public Collection<?> getElements() {
		return null;
	}
}
