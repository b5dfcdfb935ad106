/*
 * Checks that the tables of a duality view are imported from a live connection's metadata. The
 * test creates two tables in an emulated database, one with a primary key and one with a foreign
 * key. MOHJDViewHandler.getTablesMap reads them, and the test compares the JSON that Transform
 * writes for one of them.
 */
package oracle.dbtools.jdv.dbimport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.jdv.model.JDVElement;

/**
 * The import of a duality view over the emulator: the tables of a view are imported from the
 * driver's metadata, which the emulator has.
 */
class MOHJDViewHandlerTest {

	@Test
	void theTablesOfAViewAreImportedWithTheirKeys() throws Exception {
		try (Connection conn = OracleEmulator.container("jdbc:emulator:I19B").connect("HR"); Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE DEPT (DEPTNO INTEGER CONSTRAINT DEPT_PK PRIMARY KEY, DNAME VARCHAR(20) NOT NULL)");
			// EMP is created after DEPT because its foreign key refers to DEPT.
			st.execute("CREATE TABLE EMP (EMPNO INTEGER CONSTRAINT EMP_PK PRIMARY KEY, DEPTNO INTEGER CONSTRAINT EMP_DEPT_FK REFERENCES DEPT)");
			// The map is keyed by schema and table name joined with a dot, as the lookup of HR.EMP
			// shows.
			Map<String, Table> map = MOHJDViewHandler.getTablesMap(conn, List.of(JDVElement.createTable("HR", "DEPT"), JDVElement.createTable("HR", "EMP")));
			// Only EMP is written out. EMPNO comes out mandatory through its primary key, while
			// DEPTNO has no NOT NULL, and the foreign key names its target as HR.DEPT.
			assertEquals("[{\"schema\":\"HR\",\"name\":\"EMP\",\"columns\":[{\"name\":\"EMPNO\",\"dataType\":\"INTEGER\",\"mandatory\":true},"
					+ "{\"name\":\"DEPTNO\",\"dataType\":\"INTEGER\",\"mandatory\":false}],\"primaryKey\":[\"EMPNO\"],\"foreignKeys\":[{\"name\":\"EMP_DEPT_FK\","
					+ "\"columns\":[\"DEPTNO\"],\"referencedTable\":\"HR.DEPT\",\"referencedColumns\":[\"DEPTNO\"]}]}]",
					Transform.getUsedTablesAsJSONArray(List.of(map.get("HR.EMP"))));
		}
	}
}
