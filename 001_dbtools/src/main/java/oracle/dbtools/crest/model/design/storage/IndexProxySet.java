/*
 * Hands update, through getTableKeys, every table key that is neither foreign, primary nor unique;
 * each one is then offered to createProxy.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.Collection;

/**
 * The index proxies of a physical model: one for each index of the relational model's tables
 * that is no key (the keys have sets of their own).
 */
public class IndexProxySet extends RelationalObjectProxySet {

	protected Collection<?> getDesignObjects() {
		return getTableKeys(key -> !key.isFK() && !key.isPK() && !key.isUnique());
	}
}
