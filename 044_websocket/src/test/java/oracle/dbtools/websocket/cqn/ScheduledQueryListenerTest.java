/*
 * Checks two parts of the CQN pull support: that checkForSecurityRule carries non-ASCII text from
 * the rule's CLOBs into its JSON result, and that cancelling listeners stops their pulls once more
 * than a hundred are scheduled. JDBC and the data sources are replaced by reflection proxies, and
 * Derby is used only to make real Clob objects.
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSources;
import oracle.dbtools.plugin.api.logging.Log;

class ScheduledQueryListenerTest {

	@Test
	void theSecurityRulesDataKeepsCharactersBeyondAscii() throws Exception {
		// The database only creates Clob instances and is dropped in the finally block.
		try (Connection derby = DriverManager.getConnection("jdbc:derby:memory:cqn;create=true")) {
			// the rule's CLOBs, as a driver returns them
			Clob data = clob(derby, "{\"items\":[{\"name\":\"Zoë\",\"price\":\"€5\"}]}");
			Clob allowed = clob(derby, "[[1]]");
			// Every Connection method returns a CallableStatement proxy: getClob(4) gives the data
			// CLOB, any other index gives the allowed-clients CLOB, execute returns true, and
			// everything else returns null.
			Connection conn = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
					(self, method, args) -> Proxy.newProxyInstance(CallableStatement.class.getClassLoader(), new Class<?>[] {CallableStatement.class},
							(call, m, values) -> switch (m.getName()) {
							case "getClob" -> (Integer) values[0] == 4 ? data : allowed;
							case "execute" -> true;
							default -> null;
							}));
			JsonObject request = Json.createObjectBuilder().add("path", Json.createArrayBuilder().add("items"))
					.add("rowIds", Json.createArrayBuilder().add("AAA")).add("clientInfo", Json.createArrayBuilder()).build();

			JsonObject result = ScheduledQueryListener.checkForSecurityRule(conn, request);

			// The changed row keeps ë and € after being read from the CLOB and parsed.
			assertEquals("{\"name\":\"Zoë\",\"price\":\"€5\"}", result.getJsonObject("changedData").getJsonArray("items").get(0).toString());
			assertEquals("[[1]]", result.getJsonArray("allowedClients").toString());
		} finally {
			// Dropping the in-memory database frees it for later runs in the same JVM.
			try {
				DriverManager.getConnection("jdbc:derby:memory:cqn;drop=true");
			} catch (SQLException dropped) {
				// Derby reports the drop as an exception
			}
		}
	}

	@Test
	void cancellingEveryListenerStopsItsPullsWhenMoreThanAHundredAreScheduled() throws Exception {
		AtomicInteger pulls = new AtomicInteger();
		// Every call on the data sources counts as one pull.
		JDBCDataSources dataSources = (JDBCDataSources) Proxy.newProxyInstance(JDBCDataSources.class.getClassLoader(), new Class<?>[] {JDBCDataSources.class},
				(self, method, args) -> {
					pulls.incrementAndGet();
					return null;
				});
		Log log = (Log) Proxy.newProxyInstance(Log.class.getClassLoader(), new Class<?>[] {Log.class},
				(self, method, args) -> method.getReturnType() == boolean.class ? false : null);
		PullNotificationScheduler scheduler = new PullNotificationScheduler(dataSources, 200, new TimeDuration(1, TimeUnit.SECONDS), 10, log);
		try {
			List<ScheduledQueryListener> listeners = new ArrayList<>();
			// 101 listeners, one more than a hundred, each with its own registration and
			// subscriber.
			for (int i = 0; i < 101; i++) {
				QueryInfo query = new QueryInfo("HR", "select * from emp", Json.createObjectBuilder().build());
				ScheduledQueryListener listener = new ScheduledQueryListener(query, closed -> {}, log,
						new ScheduledQueryListener.CQNPullReg("HR", i, "Q"), "{\"subscriber\":\"s" + i + "\"}");
				scheduler.schedule(listener);
				listeners.add(listener);
			}
			listeners.forEach(scheduler::cancel);
			// Waits for pulls already in flight before taking the baseline.
			Thread.sleep(300);
			int afterCancel = pulls.get();

			// 2.5 seconds is longer than two of the one-second durations given to the scheduler,
			// so any pull still scheduled would raise the count.
			Thread.sleep(2500);

			assertEquals(afterCancel, pulls.get());
		} finally {
			scheduler.shutdown();
		}
	}

	/**
	 * JDBC positions are one-based, so writing at 1 makes the text the whole CLOB.
	 */
	private static Clob clob(Connection derby, String text) throws SQLException {
		Clob clob = derby.createClob();
		clob.setString(1, text);
		return clob;
	}
}
