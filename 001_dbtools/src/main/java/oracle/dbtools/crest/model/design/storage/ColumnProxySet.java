/*
 * Lists the column proxies' design objects by gathering the columns of every table of the physical
 * model's relational design.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.crest.model.design.relational.Table;

/**
 * The column proxies of a physical model: one for each column of the relational model's tables.
 */
public class ColumnProxySet extends RelationalObjectProxySet {

	public Object getObjectGeneratedBy(String name) {
		return null;
	}

	protected Collection<?> getDesignObjects() {
		List<Object> columns = new ArrayList<>();
		// Walks the tables on every call, table by table and column by column, so the result is
		// built anew each time.
		for (Object table : getStorageDesign().getPhysicalDesign().getTableSet().toArray()) {
			columns.addAll(Arrays.asList(((Table) table).getElements()));
		}
		return columns;
	}
}
