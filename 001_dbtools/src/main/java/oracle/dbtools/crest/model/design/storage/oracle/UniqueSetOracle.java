package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Collection;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;

/**
 * The uniques of an Oracle physical model.
 */
public class UniqueSetOracle extends RelationalObjectProxySet {

	public Collection<?> getElements() {
		return null;
	}
}
