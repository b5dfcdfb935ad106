/*
 * Checks how TableView parses a view's SQL: the tables it names with their aliases, and its
 * columns mapped back to table columns. It also checks the tables SQLAnalyzer finds, and that
 * getQuery still finds the query when names contain WITH.
 */
package oracle.dbtools.crest.model.design.relational;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.crest.exports.ddl.SQLAnalyzer;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;

class TableViewTest {

	@Test
	void aViewOverTwoTablesIsParsedIntoItsTablesAndColumns() {
		RelationalDesign rd = new Design().getRelationalDesign();
		Table dept = rd.createTable();
		dept.setName("DEPT");
		dept.createColumn("ID");
		Column dname = dept.createColumn("DNAME");
		Table emp = rd.createTable();
		emp.setName("EMP");
		Column ename = emp.createColumn("ENAME");
		emp.createColumn("DEPT_ID");
		// The alias DEPT_NAME and a trailing line comment check that renamed columns and comments
		// do not disturb the parse.
		String sql = "CREATE VIEW EMP_DEPT AS\nSELECT e.ENAME, d.DNAME AS DEPT_NAME -- names\nFROM EMP e JOIN DEPT d ON e.DEPT_ID = d.ID";

		// as TableView's main does
		TableView view = rd.createTableView();
		TableView.initCols(view, TableView.clearCR(sql));
		List<String> read = new ArrayList<>();
		for (Object o : view.getUsedContainers()) {
			ContainerHolder holder = (ContainerHolder) o;
			read.add(holder.getContainer().getName() + " " + holder.getAlias());
		}
		// Tables come in FROM-clause order, each with its alias.
		assertEquals(List.of("EMP e", "DEPT d"), read);
		ContainedObject[] columns = view.getColumns();
		assertEquals(2, columns.length);
		assertEquals("ENAME", columns[0].getName());
		assertSame(ename, ((ColumnView) columns[0]).getReferencedColumn());
		assertEquals("DEPT_NAME", columns[1].getName());
		// d.DNAME resolves through alias d to DEPT's column, while the view column takes the name
		// DEPT_NAME.
		assertSame(dname, ((ColumnView) columns[1]).getReferencedColumn());
		assertSame(dept, ((ColumnView) columns[1]).getTable());

		// the tables the view depends on, through the SQL parser
		List<String> tables = new ArrayList<>();
		for (SQLAnalyzer.PDescriptor d : SQLAnalyzer.getTablesAndFunctions(TableView.getQuery(sql))) {
			tables.add(d.type + " " + d.name);
		}
		assertEquals(List.of("table EMP", "table DEPT"), tables);
	}

	@Test
	void aViewWhoseNameHoldsWithGivesItsQuery() {
		// WITH inside a view or table name must not be taken for a WITH clause.
		assertEquals("SELECT ENAME FROM EMP", TableView.getQuery("CREATE VIEW V_WITHDRAWN AS SELECT ENAME FROM EMP"));
		assertEquals("SELECT ENAME FROM EMP_WITH_X", TableView.getQuery("CREATE VIEW V_WITHDRAWN AS SELECT ENAME FROM EMP_WITH_X"));
	}
}
