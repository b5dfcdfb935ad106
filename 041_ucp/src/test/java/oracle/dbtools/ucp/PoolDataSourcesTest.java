/*
 * Checks that a pool built from a URL, user and password hands out connections to that database.
 * It also checks that closing a connection returns it to the pool, and that the next borrow reuses
 * it instead of opening another.
 */
package oracle.dbtools.ucp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import oracle.ucp.jdbc.PoolDataSource;

class PoolDataSourcesTest {

	@Test
	void builderMakesAPoolHandingOutPooledConnectionsOfItsUrl() throws Exception {
		// the in-memory database's boot log goes nowhere rather than into a derby.log file
		System.setProperty("derby.stream.error.method", "java.io.OutputStream.nullOutputStream");
		// Loads the embedded driver so the in-memory URL can be opened.
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
		PoolDataSource pds = PoolDataSources.instance().builder()
				.url("jdbc:derby:memory:pooldatasources;create=true")
				.user("scott")
				.password("tiger")
				.build();
		try (Connection conn = pds.getConnection(); Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("VALUES CURRENT_USER")) {
			assertTrue(rs.next());
			// Derby reports the unquoted user name in upper case.
			assertEquals("SCOTT", rs.getString(1));
			assertEquals(1, pds.getStatistics().getBorrowedConnectionsCount());
		}
		// Closing the connection in the try block returned it to the pool, so it now counts as
		// available.
		assertEquals(0, pds.getStatistics().getBorrowedConnectionsCount());
		assertEquals(1, pds.getStatistics().getAvailableConnectionsCount());
		try (Connection again = pds.getConnection()) {
			// The second borrow reuses the one pooled connection, so the total stays at 1.
			assertEquals(1, pds.getStatistics().getTotalConnectionsCount());
		}
	}
}
