package oracle.dbtools.crest.model.design.storage;

import java.util.Collection;

import oracle.dbtools.crest.model.ElementSet;

/**
 * The column proxies of a physical model.
 */
public class ColumnProxySet extends RelationalObjectProxySet implements ElementSet {

	public Object getObjectGeneratedBy(String name) {
		return null;
	}

	public Collection<?> getElements() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
