package oracle.dbtools.jdv.dbimport;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.SQLSyntaxErrorException;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;

/**
 * The import of a duality view over the emulator: it reads the dictionary of duality views with
 * an Oracle outer join, which the emulator's database does not take, so it stops there.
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
}
