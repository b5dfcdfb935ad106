package oracle.dbtools.crest.model.design.storage;

import java.util.Collection;
import java.util.Iterator;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.relational.Table;

/**
 * The table proxies of a physical model.
 */
public class TableProxySet extends RelationalObjectProxySet implements ElementSet {

	private String name;

	public Iterator iterator() {
		return null;
	}

	public Object getObjectGeneratedBy(Table table) {
		return null;
	}

	public void sort() {
	}

	public Object getByUserSchemaAndName(String name, String value) {
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Collection<?> getElements() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
