/*
 * Chooses which design objects get proxies: the base set's getTableKeys narrows the relational
 * tables' keys to those whose isFK is true.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Collection;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;

/**
 * The foreign key proxies of an Oracle physical model: one for the index of each foreign key of
 * the relational model's tables.
 */
public class FKProxySetOracle extends RelationalObjectProxySet {

	protected Collection<?> getDesignObjects() {
		return getTableKeys(key -> key.isFK());
	}
}
