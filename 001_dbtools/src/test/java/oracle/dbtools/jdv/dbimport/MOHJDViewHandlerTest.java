package oracle.dbtools.jdv.dbimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.jdv.model.JDVElement;

/**
 * The import of a duality view over the emulator: it reads the dictionary of duality views with
 * an Oracle outer join, which the emulator's database does not take, so it stops there. The
 * tables of a view are imported from the driver's metadata, which the emulator has.
 */
class MOHJDViewHandlerTest {

	@Test
	void importStopsAtTheDictionaryOfDualityViews() throws Exception {
		try (Connection conn = OracleEmulator.container("jdbc:emulator:I19B").connect("HR")) {
			MOHJDViewHandler handler = new MOHJDViewHandler(new DBMExtractionHandlerJDV());
			assertFalse(handler.isDBA(conn));
			assertThrows(SQLSyntaxErrorException.class, () -> handler.getJDVView(conn, "HR", "DEPT_DV"));
		}
	}

	@Test
	void theTablesOfAViewAreImportedWithTheirKeys() throws Exception {
		try (Connection conn = OracleEmulator.container("jdbc:emulator:I19B").connect("HR"); Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE DEPT (DEPTNO INTEGER CONSTRAINT DEPT_PK PRIMARY KEY, DNAME VARCHAR(20) NOT NULL)");
			st.execute("CREATE TABLE EMP (EMPNO INTEGER CONSTRAINT EMP_PK PRIMARY KEY, DEPTNO INTEGER CONSTRAINT EMP_DEPT_FK REFERENCES DEPT)");
			Map<String, Table> map = MOHJDViewHandler.getTablesMap(conn, List.of(JDVElement.createTable("HR", "DEPT"), JDVElement.createTable("HR", "EMP")));
			assertEquals("[{\"schema\":\"HR\",\"name\":\"EMP\",\"columns\":[{\"name\":\"EMPNO\",\"dataType\":\"INTEGER\",\"mandatory\":true},"
					+ "{\"name\":\"DEPTNO\",\"dataType\":\"INTEGER\",\"mandatory\":false}],\"primaryKey\":[\"EMPNO\"],\"foreignKeys\":[{\"name\":\"EMP_DEPT_FK\","
					+ "\"columns\":[\"DEPTNO\"],\"referencedTable\":\"HR.DEPT\",\"referencedColumns\":[\"DEPTNO\"]}]}]",
					Transform.getUsedTablesAsJSONArray(List.of(map.get("HR.EMP"))));
		}
	}
}
