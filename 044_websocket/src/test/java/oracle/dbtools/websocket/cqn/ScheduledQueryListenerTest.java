/*
 * Checks that ScheduledQueryListener.checkForSecurityRule keeps non-ASCII characters from a rule's
 * CLOB data. It feeds the method a proxy connection whose statements return real Clob objects,
 * which an in-memory Derby database creates.
 */
package oracle.dbtools.websocket.cqn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class ScheduledQueryListenerTest {

	@Test
	void theSecurityRulesDataKeepsCharactersBeyondAscii() throws Exception {
		// The Derby database exists only to create real Clob objects, and the finally block drops
		// it again.
		try (Connection derby = DriverManager.getConnection("jdbc:derby:memory:cqn;create=true")) {
			// the rule's CLOBs, as a driver returns them
			Clob data = clob(derby, "{\"items\":[{\"name\":\"Zoë\",\"price\":\"€5\"}]}");
			Clob allowed = clob(derby, "[[1]]");
			// Every Connection method returns a CallableStatement proxy. On that proxy, getClob
			// with index 4 returns data and any other index returns allowed, execute returns true,
			// and every other method returns null.
			Connection conn = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
					(self, method, args) -> Proxy.newProxyInstance(CallableStatement.class.getClassLoader(), new Class<?>[] {CallableStatement.class},
							(call, m, values) -> switch (m.getName()) {
							case "getClob" -> (Integer) values[0] == 4 ? data : allowed;
							case "execute" -> true;
							default -> null;
							}));
			// The request has the path ["items"], one row id and an empty clientInfo array.
			JsonObject request = Json.createObjectBuilder().add("path", Json.createArrayBuilder().add("items"))
					.add("rowIds", Json.createArrayBuilder().add("AAA")).add("clientInfo", Json.createArrayBuilder()).build();

			JsonObject result = ScheduledQueryListener.checkForSecurityRule(conn, request);

			// The first item under changedData.items must print with ë and € intact, and
			// allowedClients must equal the allowed CLOB text.
			assertEquals("{\"name\":\"Zoë\",\"price\":\"€5\"}", result.getJsonObject("changedData").getJsonArray("items").get(0).toString());
			assertEquals("[[1]]", result.getJsonArray("allowedClients").toString());
		} finally {
			try {
				DriverManager.getConnection("jdbc:derby:memory:cqn;drop=true");
			} catch (SQLException dropped) {
				// Derby reports the drop as an exception
			}
		}
	}

	private static Clob clob(Connection derby, String text) throws SQLException {
		Clob clob = derby.createClob();
		clob.setString(1, text);
		return clob;
	}
}
