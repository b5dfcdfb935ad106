/*
 * Turns the text of a project's security rules into stored conditions through three calls on one
 * instance. runParser builds an ANTLR tree. runVisitors walks it into a map from match path to
 * action_baas keys and CEL condition text. execDMLs then replaces the stored rules with that map.
 * runVisitors records dmlViaSqlStmt in a field that execDMLs reads, so the two must run in that
 * order on the same CelMain, one rules update at a time. A step that fails returns its result map
 * early rather than throwing.
 */
package oracle.dbtools.cel;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;

import dev.cel.common.CelValidationResult;
import dev.cel.parser.CelParser;
import dev.cel.parser.CelParserFactory;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Reads the security rules of a BaaS project (grammar CelRules): parses them, visits them into
 * the conditions of each action of each path, and stores them through {@link CelDAO}. Each step
 * answers a map whose "status" is 200 on success, else an HTTP status with the reason in "msg".
 */
public class CelMain {

	/**
	 * Checks condition syntax only, with no type check, and is built once and shared by every
	 * visitor.
	 */
	private static final CelParser CONDITIONS = CelParserFactory.standardCelParserBuilder().build();
	/**
	 * Matches request.resource as whole words with optional spaces around the dot: request .
	 * resource matches, but request.resources does not.
	 */
	private static final Pattern REQUEST_RESOURCE = Pattern.compile("\\brequest\\s*\\.\\s*resource\\b");
	/**
	 * The actions of a request that carries no new resource.
	 */
	private static final List<String> READ_ACTIONS = List.of("read", "get", "list", "delete");

	private boolean dmlViaSqlStmt;

	/**
	 * @return "tree", the parse tree, or status 400 with the parser's messages
	 */
	public HashMap<String, Object> runParser(String rules) {
		// One listener serves both the lexer and the parser, so token errors and grammar errors
		// land in the same list in the order they are reported.
		List<String> errors = new ArrayList<>();
		BaseErrorListener listener = new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int column, String msg,
					RecognitionException e) {
				errors.add("line " + line + ":" + column + " " + msg);
			}
		};
		CelRulesLexer lexer = new CelRulesLexer(CharStreams.fromString(rules));
		lexer.removeErrorListeners();
		lexer.addErrorListener(listener);
		CelRulesParser parser = new CelRulesParser(new CommonTokenStream(lexer));
		parser.removeErrorListeners();
		parser.addErrorListener(listener);
		// Parsing starts at the rules rule and recovers from errors, so a tree comes back even
		// when the status is 400.
		ParseTree tree = parser.rules();
		HashMap<String, Object> result = errors.isEmpty() ? result(200, "") : result(400, String.join("\n", errors));
		result.put("tree", tree);
		return result;
	}

	/**
	 * @param stype                   the storage the rules are for
	 * @param dmlViaSqlStmt           store the rules with plain insert statements rather than
	 *                                through the rules package
	 * @param validateRequestResource refuse conditions of read, get, list and delete that use
	 *                                request.resource, which such requests do not carry
	 * @return "path2actionObj": for each path, the condition of each action named action_baas
	 */
	public HashMap<String, Object> runVisitors(ParseTree tree, int stype, boolean dmlViaSqlStmt, boolean validateRequestResource,
			Log log) {
		this.dmlViaSqlStmt = dmlViaSqlStmt;
		HashMap<String, HashMap<String, String>> path2actionObj = new HashMap<>();
		try {
			// A bad condition, or request.resource in a read action while validation is on, stops
			// the visit with IllegalArgumentException, which becomes a 400 carrying its message.
			new RulesVisitor(path2actionObj, validateRequestResource).visit(tree);
		} catch (IllegalArgumentException e) {
			return result(400, e.getMessage());
		}
		log.fine("Rules of storage " + stype + ": " + path2actionObj);
		HashMap<String, Object> result = result(200, "");
		result.put("path2actionObj", path2actionObj);
		return result;
	}

	/**
	 * Replaces the stored rules of the project's storage by these, and records their text.
	 */
	public HashMap<String, Object> execDMLs(Connection conn, String projectId, int stype,
			HashMap<String, HashMap<String, String>> path2actionObj, String rules, Log log) {
		CelDAO dao = new CelDAO(log);
		try {
			// The project's existing rules for this storage are deleted first, and any status
			// other than 200 stops before anything is inserted.
			HashMap<String, Object> result = dao.execSecRuleDel(conn, projectId, stype);
			if ((Integer) result.get("status") != 200) {
				return result;
			}
			if (dmlViaSqlStmt) {
				try (Statement stmt = conn.createStatement()) {
					for (String insert : dao.formSecRuleMetadataTabInsStmt(path2actionObj)) {
						stmt.execute(insert);
					}
				}
			} else {
				result = dao.execSecRuleIns(conn, projectId, stype, path2actionObj);
				if ((Integer) result.get("status") != 200) {
					return result;
				}
			}
			// The rules text is recorded only after deletion and insertion have both returned 200.
			return dao.execConsoleCel(conn, projectId, stype, 1, rules);
		} catch (SQLException | IOException e) {
			log.warning(e);
			return result(500, e.getMessage());
		}
	}

	private static HashMap<String, Object> result(int status, String msg) {
		HashMap<String, Object> result = new HashMap<>();
		result.put("status", status);
		result.put("msg", msg);
		return result;
	}

	/**
	 * Collects the conditions of the allow statements under the full path of their match blocks.
	 * An action allowed twice on a path is allowed when either condition holds.
	 */
	private static final class RulesVisitor extends CelRulesBaseVisitor<Void> {
		private final HashMap<String, HashMap<String, String>> path2actionObj;
		private final boolean validateRequestResource;
		private String path = "";

		RulesVisitor(HashMap<String, HashMap<String, String>> path2actionObj, boolean validateRequestResource) {
			this.path2actionObj = path2actionObj;
			this.validateRequestResource = validateRequestResource;
		}

		@Override
		public Void visitMatch(CelRulesParser.MatchContext ctx) {
			// The enclosing path is saved and restored around the children, so paths join without
			// a separator. /{id} inside /users gives /users/{id}, and a sibling match starts again
			// from /users.
			String outer = path;
			path = outer + text(ctx.path());
			visitChildren(ctx);
			path = outer;
			return null;
		}

		@Override
		public Void visitAllow(CelRulesParser.AllowContext ctx) {
			// An allow without a condition allows unconditionally, through the literal true.
			String condition = ctx.condition() == null ? "true" : text(ctx.condition());
			CelValidationResult parsed = CONDITIONS.parse(condition);
			if (parsed.hasError()) {
				throw new IllegalArgumentException("The condition " + condition + " of " + path + " is not valid: "
						+ parsed.getErrorString());
			}
			HashMap<String, String> actions = path2actionObj.computeIfAbsent(path, p -> new HashMap<>());
			for (CelRulesParser.ActionContext action : ctx.action()) {
				// The action's text must equal a READ_ACTIONS entry exactly, so case matters.
				if (validateRequestResource && READ_ACTIONS.contains(action.getText())
						&& REQUEST_RESOURCE.matcher(condition).find()) {
					throw new IllegalArgumentException("The condition of " + action.getText() + " on " + path
							+ " uses request.resource, which that request does not carry");
				}
				// Keys gain _baas. A second allow read with condition b, after one with a, yields
				// (a) || (b); a third with c yields ((a) || (b)) || (c).
				actions.merge(action.getText() + "_baas", condition, (a, b) -> "(" + a + ") || (" + b + ")");
			}
			return null;
		}

		private static String text(org.antlr.v4.runtime.ParserRuleContext ctx) {
			// Reads the source text from the rule's first token to its last, keeping the spacing
			// and hidden tokens that ParserRuleContext.getText would drop.
			return ctx.start.getInputStream().getText(Interval.of(ctx.start.getStartIndex(), ctx.stop.getStopIndex()));
		}
	}
}
