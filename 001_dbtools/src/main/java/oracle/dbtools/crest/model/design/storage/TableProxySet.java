/*
 * Supplies every table of the physical design's table set as the objects to proxy, so each read
 * offers new tables to createProxy; getObjectGeneratedBy looks up a table's proxy by its object
 * ID.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.Arrays;
import java.util.Collection;

import oracle.dbtools.crest.model.design.relational.Table;

/**
 * The table proxies of a physical model: one for each table of the relational model.
 */
public class TableProxySet extends RelationalObjectProxySet {

	public Object getObjectGeneratedBy(Table table) {
		return getProxy(table.getObjectID());
	}

	public Object getByUserSchemaAndName(String name, String value) {
		return null;
	}

	protected Collection<?> getDesignObjects() {
		return Arrays.asList(getStorageDesign().getPhysicalDesign().getTableSet().toArray());
	}
}
