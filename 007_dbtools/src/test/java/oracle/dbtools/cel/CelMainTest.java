/*
 * Exercises CelMain both directly and through its servlet. runParser turns rule text into a map
 * holding status, msg and tree. runVisitors takes that tree and returns a status and, under
 * path2actionObj, each full path's map from action to condition. The servlet case registers a
 * proxy driver whose connections answer every statement as a passed project check, so a request
 * gets past that check.
 */
package oracle.dbtools.cel;

import static oracle.dbtools.http.entrypoint.TestServers.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.http.entrypoint.TestServers;

/**
 * The rules the CEL servlet stores are parsed and visited into the conditions of each action of
 * each path; a broken rule or condition is refused with the parser's message. On the emulator the
 * servlet itself stops earlier, at the project check, which needs the BaaS package: its case has a
 * connection that answers that check as the package does.
 */
class CelMainTest {

	@Test
	void rulesAreVisitedIntoTheConditionsOfEachPathAndBrokenOnesRefused() {
		CelMain cel = new CelMain();
		// A nested match joins its path onto the outer one. "create, update" puts the same
		// condition under both actions, and an allow with no condition becomes "true". Action keys
		// get the suffix _baas.
		HashMap<String, Object> parsed = cel.runParser("rules_version = '2';\nservice baas.database {\n match /items/{item} {\n"
				+ "  allow read: if request.auth != null;\n  allow create, update: if request.auth.uid == request.resource.data.owner;\n"
				+ "  match /notes/{note=**} { allow read; }\n }\n}");
		assertEquals(200, parsed.get("status"), (String) parsed.get("msg"));
		HashMap<String, Object> visited = cel.runVisitors((ParseTree) parsed.get("tree"), 1, false, true, FallbackLog.log());
		assertEquals(Map.of("/items/{item}", Map.of("read_baas", "request.auth != null", "create_baas",
				"request.auth.uid == request.resource.data.owner", "update_baas", "request.auth.uid == request.resource.data.owner"),
				"/items/{item}/notes/{note=**}", Map.of("read_baas", "true")), visited.get("path2actionObj"));

		// reed is not an action, so parsing fails with 400.
		HashMap<String, Object> broken = cel.runParser("match /items/{item} { allow reed: if true; }");
		assertEquals(400, broken.get("status"));
		// The message starts with the error's line and column: column 28 is where reed begins,
		// counting from 0.
		assertTrue(((String) broken.get("msg")).startsWith("line 1:28 "), (String) broken.get("msg"));
		// The rule parses, but its condition "request.auth ==" has no right side, so the visitors
		// refuse it with 400.
		HashMap<String, Object> badCondition = cel.runVisitors((ParseTree) cel.runParser("match /a { allow get: if request.auth ==; }").get("tree"),
				1, false, false, FallbackLog.log());
		assertEquals(400, badCondition.get("status"));
		// The same visitor arguments that passed the first rule set refuse a list action whose
		// condition reads request.resource.
		HashMap<String, Object> readsNewResource = cel.runVisitors((ParseTree) cel.runParser("match /a { allow list: if request.resource.size < 5; }").get("tree"),
				1, false, true, FallbackLog.log());
		assertEquals(400, readsNewResource.get("status"));
	}

	@Test
	void theServletRefusesABrokenRuleSetLongerThanItsWriterBuffer(@TempDir Path config) throws Exception {
		String url = "jdbc:cel-test:p1";
		// every call is the project check: status 200 and the project
		Connection project = proxy(Connection.class, (method, args) -> !method.getName().startsWith("prepare")
				? (method.getReturnType() == boolean.class ? method.getName().equals("isValid") : null)
				: proxy(CallableStatement.class, (call, values) -> switch (call.getName()) {
				// Status 200 for the project check.
				case "getInt" -> 200;
				// The project the check returns.
				case "getString" -> "{\"project_id\":\"p1\"}";
				case "execute" -> true;
				default -> null;
				}));
		Driver driver = proxy(Driver.class, (method, args) -> switch (method.getName()) {
		case "acceptsURL" -> url.equals(args[0]);
		case "connect" -> url.equals(args[0]) ? project : null;
		default -> null;
		});
		write(config.resolve("global/settings.xml"), "feature.baas.enabled", "true");
		write(config.resolve("databases/default/pool.xml"), "db.connectionType", "customurl", "db.customURL", url);
		// The driver must be registered before the server starts, because the pool reaches it
		// through DriverManager by URL.
		DriverManager.registerDriver(driver);
		Server server = TestServers.start(config);
		try {
			// 200 valid lines of 61 characters make the body just over 12,200 characters, and the
			// only broken rule, with reed, comes at the very end.
			String rules = "match /items/{item} { allow read: if request.auth != null; }\n".repeat(200) + "match /notes/{note} { allow reed; }";
			HttpResponse<String> broken = TestServers.send("POST", "http://127.0.0.1:" + server.getURI().getPort()
					+ "/api/_/baas-panel/project/cel/p1?storage=1", rules, "Content-Type", "text/plain");
			assertEquals(400, broken.statusCode(), broken.body());
			// The refusal body must not echo the valid rules that came before the broken one.
			assertFalse(broken.body().contains("match /items/{item}"), broken.body());
		} finally {
			server.stop();
			DriverManager.deregisterDriver(driver);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> answer.apply(method, args));
	}
}
