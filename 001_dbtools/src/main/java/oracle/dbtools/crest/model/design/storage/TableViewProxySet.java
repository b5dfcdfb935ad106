package oracle.dbtools.crest.model.design.storage;

import java.util.Iterator;

import oracle.dbtools.crest.model.ElementSet;

/**
 * The table view proxies of a physical model.
 */
public class TableViewProxySet extends RelationalObjectProxySet implements ElementSet {

	private String name;

	public Iterator iterator() {
		return null;
	}

	public void sort() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean canSort() {
		return false;
	}
}
