/*
 * Compiles program text into named queries and evaluates them over a parse tree. compile parses
 * the text with a shared Arbori parser that is built lazily, and keeps each query as a list of
 * atoms. eval binds each query's variables to tree nodes by backtracking and collects every tuple
 * that satisfies the query. It then calls the matching callback method once per tuple.
 */
package oracle.dbtools.arbori;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * An Arbori program: named queries over the parse tree of a text.
 * <p>
 * Stand-in: only a small part of the Arbori language (see arbori.grammar). A query is a
 * conjunction of {@code [var) symbol} (the node var carries the symbol) and {@code a < b} (node a
 * is above node b); there are no actions. For each tuple found, the callback's public method named
 * like the query, taking (Parsed, Map of variable to node), is called if it has one.
 */
public class Program {
	/**
	 * Built once and shared by all programs; arbori() guards the lazy creation with the class
	 * lock.
	 */
	private static Earley arbori;
	private final Object callback;
	/**
	 * Maps each query name to its atoms: {var, symbol} for a node test and {a, "<", b} for an
	 * ancestry test. The map is linked, so a repeated name keeps its first position.
	 */
	private final Map<String, List<String[]>> queries = new LinkedHashMap<>();

	/** A program over texts that the given parser parses. */
	public Program(Earley target) {
		this(target, null);
	}

	public Program(Earley target, Object callback) {
		this.callback = callback;
	}

	private static synchronized Earley arbori() throws IOException {
		if (arbori == null) {
			arbori = new Earley(Grammar.read(Program.class, "arbori.grammar"));
		}
		return arbori;
	}

	/**
	 * Reads the queries of the program text.
	 *
	 * @throws IllegalArgumentException where the text is not an Arbori program
	 */
	public void compile(String text) throws IOException {
		Earley parser = arbori();
		List<LexerToken> src = Lexer.parse(text, false, 41);
		Matrix matrix = new Matrix(parser);
		parser.parse(src, matrix);
		SyntaxError error = SyntaxError.checkSyntax(text, new String[] { "program" }, src, parser, matrix);
		if (error != null) {
			throw new IllegalArgumentException(error.getDetailedMessage());
		}
		for (ParseNode query : parser.forest(src, matrix).descendants()) {
			if (query.contains("query")) {
				List<String[]> atoms = new ArrayList<>();
				List<String> atom = new ArrayList<>();
				// Skips the query name and the token after it, then splits the remaining tokens
				// into atoms at & and ;.
				for (int i = query.from + 2; i < query.to; i++) {
					String token = src.get(i).content;
					if ("&".equals(token) || ";".equals(token)) {
						// A four-token atom such as [ x ) select keeps only the variable and the
						// symbol; other atoms, such as a < b, keep all their tokens.
						atoms.add(atom.size() == 4 ? new String[] { atom.get(1), atom.get(3) } : atom.toArray(new String[0]));
						atom.clear();
					} else {
						atom.add(token);
					}
				}
				queries.put(src.get(query.from).content, atoms);
			}
		}
	}

	/**
	 * Runs the queries over the tree of the target, in program order, and calls back for each
	 * tuple found.
	 */
	public Map<String, MaterializedPredicate> eval(Parsed target, Object callback) throws Exception {
		Object receiver = callback != null ? callback : this.callback;
		List<ParseNode> nodes = target.getRoot().descendants();
		Map<String, MaterializedPredicate> ret = new LinkedHashMap<>();
		for (Map.Entry<String, List<String[]>> query : queries.entrySet()) {
			List<String> variables = new ArrayList<>();
			for (String[] atom : query.getValue()) {
				// Variables sit at even indexes: index 0 of a node test, and indexes 0 and 2 of an
				// ancestry test; first appearance sets the binding order.
				for (int i = 0; i < atom.length; i += 2) {
					if (!variables.contains(atom[i])) {
						variables.add(atom[i]);
					}
				}
			}
			MaterializedPredicate predicate = new MaterializedPredicate(variables);
			match(query.getValue(), nodes, new HashMap<>(), predicate);
			ret.put(query.getKey(), predicate);
			Method action = receiver == null ? null : Arrays.stream(receiver.getClass().getMethods())
					.filter(m -> m.getName().equals(query.getKey()) && m.getParameterCount() == 2).findFirst().orElse(null);
			for (Map<String, ParseNode> tuple : predicate.tuples) {
				if (action != null) {
					action.invoke(receiver, target, tuple);
				}
			}
		}
		return ret;
	}

	private static void match(List<String[]> atoms, List<ParseNode> nodes, Map<String, ParseNode> tuple,
			MaterializedPredicate predicate) {
		if (tuple.size() == predicate.attributes.size()) {
			// Copied because the working map changes again as the search backtracks.
			predicate.tuples.add(new HashMap<>(tuple));
			return;
		}
		String variable = predicate.attributes.get(tuple.size());
		// Every variable ranges over all nodes, and holds prunes each partial binding: for [x)
		// select & x < y, only nodes carrying select go on as x.
		for (ParseNode node : nodes) {
			tuple.put(variable, node);
			if (holds(atoms, tuple)) {
				match(atoms, nodes, tuple, predicate);
			}
			tuple.remove(variable);
		}
	}

	/** Whether the atoms whose variables are all bound hold. */
	private static boolean holds(List<String[]> atoms, Map<String, ParseNode> tuple) {
		for (String[] atom : atoms) {
			ParseNode a = tuple.get(atom[0]);
			if (atom.length == 2 && a != null && !a.contains(atom[1])) {
				return false;
			}
			ParseNode b = atom.length == 3 ? tuple.get(atom[2]) : null;
			if (a != null && b != null) {
				// Climbing starts at b's parent, so a must be a strict ancestor of b; a node is
				// never above itself.
				ParseNode above = b.parent();
				while (above != null && above != a) {
					above = above.parent();
				}
				if (above == null) {
					return false;
				}
			}
		}
		return true;
	}
}
