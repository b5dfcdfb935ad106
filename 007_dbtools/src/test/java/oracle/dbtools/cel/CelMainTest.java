/*
 * Exercises CelMain in two steps: runParser turns rule text into a map read here for status, msg
 * and tree, and runVisitors walks that tree into path2actionObj. That map keys each full match
 * path, with nested patterns appended to the parent's, to its action names suffixed "_baas" and
 * their condition text. A bare allow becomes "true", and failures come back as status 400 in the
 * map.
 */
package oracle.dbtools.cel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;
import org.junit.jupiter.api.Test;

import oracle.dbtools.common.di.FallbackLog;

/**
 * The rules the CEL servlet stores are parsed and visited into the conditions of each action of
 * each path; a broken rule or condition is refused with the parser's message. On the emulator the
 * servlet itself stops earlier, at the project check, which needs the BaaS package.
 */
class CelMainTest {

	@Test
	void rulesAreVisitedIntoTheConditionsOfEachPathAndBrokenOnesRefused() {
		CelMain cel = new CelMain();
		HashMap<String, Object> parsed = cel.runParser("rules_version = '2';\nservice baas.database {\n match /items/{item} {\n"
				+ "  allow read: if request.auth != null;\n  allow create, update: if request.auth.uid == request.resource.data.owner;\n"
				+ "  match /notes/{note=**} { allow read; }\n }\n}");
		assertEquals(200, parsed.get("status"), (String) parsed.get("msg"));
		// The tree of the successful parse is passed straight on, and path2actionObj is compared
		// whole, so an extra or missing action fails.
		HashMap<String, Object> visited = cel.runVisitors((ParseTree) parsed.get("tree"), 1, false, true, FallbackLog.log());
		assertEquals(Map.of("/items/{item}", Map.of("read_baas", "request.auth != null", "create_baas",
				"request.auth.uid == request.resource.data.owner", "update_baas", "request.auth.uid == request.resource.data.owner"),
				"/items/{item}/notes/{note=**}", Map.of("read_baas", "true")), visited.get("path2actionObj"));

		HashMap<String, Object> broken = cel.runParser("match /items/{item} { allow reed: if true; }");
		assertEquals(400, broken.get("status"));
		// Column 28 of this one-line rule is where "reed" begins.
		assertTrue(((String) broken.get("msg")).startsWith("line 1:28 "), (String) broken.get("msg"));
		// The tree is taken without checking the parse status; the condition cut off after == is
		// refused when visited.
		HashMap<String, Object> badCondition = cel.runVisitors((ParseTree) cel.runParser("match /a { allow get: if request.auth ==; }").get("tree"),
				1, false, false, FallbackLog.log());
		assertEquals(400, badCondition.get("status"));
		// This rule parses, yet visiting refuses a list condition that reads request.resource.
		HashMap<String, Object> readsNewResource = cel.runVisitors((ParseTree) cel.runParser("match /a { allow list: if request.resource.size < 5; }").get("tree"),
				1, false, true, FallbackLog.log());
		assertEquals(400, readsNewResource.get("status"));
	}
}
