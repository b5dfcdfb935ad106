/*
 * Checks that removing a table with a schema from a relational design's table set frees its name.
 * Lookup by that name then finds nothing, and a new table added as EMP keeps that name.
 */
package oracle.dbtools.crest.model.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableSet;

class DesignObjectSetTest {

	@Test
	void aRemovedTableWithASchemaLeavesItsNameFree() {
		RelationalDesign rd = new Design().getRelationalDesign();
		TableSet tables = rd.getTableSet();
		Table emp = new Table(rd);
		emp.setName("EMP");
		emp.setSchema("HR");
		tables.add(emp);

		tables.remove(emp);
		assertNull(tables.getByName("EMP"));
		Table again = new Table(rd);
		again.setName("EMP");
		tables.add(again);
		// The new table keeps EMP unchanged, so adding it met no clash with the removed one.
		assertEquals("EMP", again.getName());
	}
}
