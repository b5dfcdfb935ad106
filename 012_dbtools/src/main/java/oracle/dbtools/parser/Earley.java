/*
 * Fills an Earley chart one token column at a time and reads parse trees back out of the finished
 * chart. parse calls column for y = 0, 1, ... until no item crosses into the next column; column
 * predicts, scans and completes items through a worklist and stores them in a Matrix. forest,
 * treeForACell, tree and symbolTree rebuild trees right to left from the stored items, so they
 * need the chart that parse filled from the same tokens.
 */
package oracle.dbtools.parser;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * An Earley parser over any context-free grammar without empty rules. Column 0 predicts the rules
 * of the root symbols (every rule where the parser names none), so a chart shows what they
 * recognize from the first token on: the whole input, or its longest parsed prefixes.
 */
public class Earley extends Parser {
	/** Whether keyword terminals match tokens only in the same case. */
	public boolean isCaseSensitive;
	/** The token categories (symbols that no rule defines) that the default matching knows. */
	protected int identifier;
	private final int digits;
	private final int stringLiteral;
	/** The text of each keyword terminal ('SELECT' gives SELECT), null for other symbols. */
	private final String[] literal;
	private final Map<String, Integer> upperKeywords = new HashMap<>();
	/** The symbols whose rules column 0 predicts; null for every rule. */
	protected Set<Integer> roots;

	public Earley(Set<RuleTuple> rules) {
		this(rules, false);
	}

	public Earley(Set<RuleTuple> rules, boolean isCaseSensitive) {
		super(rules);
		this.isCaseSensitive = isCaseSensitive;
		// A category is -1 when the grammar lacks it, and no symbol index is -1, so that token
		// kind then matches nothing.
		identifier = symbolIndexes.getOrDefault("identifier", -1);
		digits = symbolIndexes.getOrDefault("digits", -1);
		stringLiteral = symbolIndexes.getOrDefault("string_literal", -1);
		literal = new String[allSymbols.length];
		for (int s = 0; s < allSymbols.length; s++) {
			String name = allSymbols[s];
			// Quoted rule-less names with at least one character inside are keywords; putIfAbsent
			// keeps the lowest index per uppercase text, so 'select' and 'SELECT' both resolve to
			// whichever came first.
			if (rulesOf[s].length == 0 && 2 < name.length() && name.startsWith("'") && name.endsWith("'")) {
				literal[s] = name.substring(1, name.length() - 1);
				upperKeywords.putIfAbsent(literal[s].toUpperCase(), symbolIndexes.get(name));
			}
		}
	}

	/**
	 * Whether token y matches the token category {@code symbol}. {@code suspect} is the keyword
	 * terminal of the same text, if the grammar has one. By default identifiers (plain or double
	 * quoted) match {@code identifier}, numbers {@code digits} and quoted strings
	 * {@code string_literal}, keywords included.
	 */
	protected boolean isIdentifier(int y, List<LexerToken> src, int symbol, Integer suspect) {
		Token type = src.get(y).type;
		return symbol == identifier && (type == Token.IDENTIFIER || type == Token.DQUOTED_STRING)
				|| symbol == digits && type == Token.DIGITS || symbol == stringLiteral && type == Token.QUOTED_STRING;
	}

	/**
	 * Whether a rule of {@code headSym} completed over [x, y) by a {@code preSym} over [mid, y)
	 * may be skipped when another rule of {@code headSym} already completed there. Skipping keeps
	 * what is recognized and drops the other readings from the chart.
	 */
	protected boolean isOptimizable(int headSym, int preSym, int mid, int y) {
		return true;
	}

	/** Called where the parse stops: no item goes past token y. */
	protected void diagnose(Matrix m, int x, int y) {
		Logger.getLogger(Earley.class.getName()).fine(() -> "parse stops at token " + y);
	}

	public void parse(List<LexerToken> src, Matrix m) {
		// y ends at the first column that scanned nothing: with three tokens and only the first
		// matching, diagnose gets y = 1.
		int y = 0;
		while (column(src, m, y)) {
			y++;
		}
		if (y < src.size()) {
			diagnose(m, 0, y);
		}
	}

	/** Completes column y; true when some item reaches column y + 1. */
	protected boolean column(List<LexerToken> src, Matrix m, int y) {
		// Seeds go straight into cell (0, 0); the worklist below picks them up with the rest of
		// column 0.
		if (y == 0) {
			for (int r = 0; r < rules.length; r++) {
				if (roots == null || roots.contains(rules[r].head)) {
					m.add(0, 0, r, 0);
				}
			}
		}
		if (m.columns.size() <= y) {
			return false;
		}
		// Every item of column y, from every origin x, starts on the worklist as {x, rule, pos}.
		ArrayDeque<int[]> work = new ArrayDeque<>();
		for (Map.Entry<Integer, EarleyCell> e : m.columns.get(y).entrySet()) {
			for (int i = 0; i < e.getValue().size(); i++) {
				work.add(new int[] { e.getKey(), e.getValue().getRule(i), e.getValue().getPosition(i) });
			}
		}
		// Keys pack head and origin, head 5 from x 2 being 5L << 32 | 2; waiting items advance by
		// that pair alone, so each pair completes once per column.
		Set<Long> completed = new HashSet<>();
		while (!work.isEmpty()) {
			int[] item = work.poll();
			int x = item[0];
			int[] rhs = rules[item[1]].rhs;
			int pos = item[2];
			if (pos < rhs.length) {
				int s = rhs[pos];
				// add queues only new items, so left recursion does not loop.
				for (int r : rulesOf[s]) {
					add(m, work, y, y, r, 0);
				}
				// Scans write straight into column y + 1, which the next call works through; only
				// rule-less symbols are scanned.
				if (rulesOf[s].length == 0 && y < src.size() && matches(y, src, s)) {
					m.add(x, y + 1, item[1], pos + 1);
				}
			} else if (x < y && completed.add((long) rules[item[1]].head << 32 | x)) {
				int head = rules[item[1]].head;
				for (Map.Entry<Integer, EarleyCell> e : m.columns.get(x).entrySet()) {
					EarleyCell cell = e.getValue();
					for (int i = 0; i < cell.size(); i++) {
						int r = cell.getRule(i);
						int p = cell.getPosition(i);
						int[] waiting = rules[r].rhs;
						// A step that would complete rule r is dropped when isOptimizable allows
						// it and cell (origin, y) already completes r's head, so the chart keeps
						// one reading there.
						if (p < waiting.length && waiting[p] == head && !(p + 1 == waiting.length
								&& isOptimizable(rules[r].head, head, x, y) && completes(m.get(e.getKey(), y), rules[r].head))) {
							add(m, work, e.getKey(), y, r, p + 1);
						}
					}
				}
			}
		}
		// Only a scan in this call can have created column y + 1.
		return y < src.size() && y + 1 < m.columns.size();
	}

	private static void add(Matrix m, ArrayDeque<int[]> work, int x, int y, int rule, int pos) {
		if (m.add(x, y, rule, pos)) {
			work.add(new int[] { x, rule, pos });
		}
	}

	/** Whether the cell holds a completed rule of the symbol. */
	boolean completes(Cell cell, int symbol) {
		for (int i = 0; cell != null && i < cell.size(); i++) {
			Tuple t = rules[cell.getRule(i)];
			if (t.head == symbol && t.rhs.length == cell.getPosition(i)) {
				return true;
			}
		}
		return false;
	}

	boolean matches(int y, List<LexerToken> src, int symbol) {
		String content = src.get(y).content;
		// Keywords compare text, ignoring case unless isCaseSensitive; other terminals go to
		// isIdentifier with the keyword of the same text, if any.
		if (literal[symbol] != null) {
			return isCaseSensitive ? literal[symbol].equals(content) : literal[symbol].equalsIgnoreCase(content);
		}
		return isIdentifier(y, src, symbol, suspect(content));
	}

	/** The keyword terminal of the same text as a token, or null. */
	Integer suspect(String content) {
		// Token select finds 'select' exactly; failing that, and only if case-insensitive, it
		// finds 'SELECT'.
		Integer ret = symbolIndexes.get("'" + content + "'");
		if (ret == null && !isCaseSensitive) {
			ret = upperKeywords.get(content.toUpperCase());
		}
		return ret;
	}

	public ParseNode forest(List<LexerToken> src, Matrix m) {
		return forest(src, m, true);
	}

	/**
	 * The tree of the input. Where the whole input does not parse, a partial forest is built (or
	 * null given when not asked): under a root over all tokens, the longest parsed pieces from
	 * left to right, and a leaf for each token that begins none.
	 */
	public ParseNode forest(List<LexerToken> src, Matrix m, boolean partial) {
		int n = src.size();
		// Any completed item in cell (0, n) counts, whatever its head; with no tokens the partial
		// root covers [0, 0) and has no children.
		if (0 < n && hasComplete(m.get(0, n))) {
			return treeForACell(src, m, (EarleyCell) m.get(0, n), 0, n);
		}
		if (!partial) {
			return null;
		}
		ParseNode root = new ParseNode(0, n, -1, -1, this);
		// Greedy: from x take the largest y with a completed item, else a one-token leaf, and go
		// on at y. Five tokens where [0, 3) and [3, 4) parse give [0, 3), [3, 4) and a leaf [4,
		// 5).
		for (int x = 0; x < n;) {
			int y = n;
			while (x + 1 < y && !hasComplete(m.get(x, y))) {
				y--;
			}
			// An unparsed SELECT still carries 'SELECT'; -1 leaves the leaf without symbols.
			Integer keyword = suspect(src.get(x).content);
			root.addChild(hasComplete(m.get(x, y)) ? treeForACell(src, m, (EarleyCell) m.get(x, y), x, y)
					: new ParseNode(x, x + 1, keyword == null ? -1 : keyword, -1, this));
			x = y;
		}
		return root;
	}

	private boolean hasComplete(Cell cell) {
		for (int i = 0; cell != null && i < cell.size(); i++) {
			if (rules[cell.getRule(i)].rhs.length == cell.getPosition(i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The tree of a cell, from its topmost completed rule: one that is not the only symbol of
	 * another completed rule there.
	 */
	public ParseNode treeForACell(List<LexerToken> src, Matrix m, EarleyCell cell, int x, int y) {
		// Prefers a head that no completed unit rule wraps: with expr: term and term: 'x' both
		// complete, under is {term} and expr: term wins whichever comes first. The cell needs a
		// completed item, else chosen stays -1.
		Set<Integer> under = new HashSet<>();
		for (int i = 0; i < cell.size(); i++) {
			Tuple t = rules[cell.getRule(i)];
			if (t.rhs.length == cell.getPosition(i) && t.rhs.length == 1) {
				under.add(t.rhs[0]);
			}
		}
		int chosen = -1;
		for (int i = 0; i < cell.size(); i++) {
			Tuple t = rules[cell.getRule(i)];
			if (t.rhs.length == cell.getPosition(i) && (chosen < 0 || !under.contains(t.head) && under.contains(rules[chosen].head))) {
				chosen = cell.getRule(i);
			}
		}
		return tree(src, m, x, y, chosen, rules[chosen].rhs.length);
	}

	/**
	 * The tree of the item (rule, pos) in cell (x, y): a node over [x, y) with a child for each
	 * of the first pos symbols of the rule. A child over the same tokens is merged into the node.
	 */
	public ParseNode tree(List<LexerToken> src, Matrix m, int x, int y, int rule, int pos) {
		ParseNode node = new ParseNode(x, y, rules[rule].head, -1, this);
		int end = y;
		for (int k = pos - 1; k >= 0; k--) {
			int s = rules[rule].rhs[k];
			// Each of the k symbols before s covers a token, so mid stays at or above x + k. A
			// split holds when cell (x, mid) has item (rule, k) and s derives [mid, end); for A: B
			// c over [2, 6), c gets mid 5 and B then [2, 5).
			int mid = k == 0 ? x : end - 1;
			while (k > 0 && x + k <= mid && !(((EarleyCell) m.get(x, mid)) != null
					&& ((EarleyCell) m.get(x, mid)).has(rule, k) && derives(src, m, s, mid, end))) {
				mid--;
			}
			ParseNode child = rulesOf[s].length == 0 ? new ParseNode(mid, end, s, -1, this) : symbolTree(src, m, mid, end, s);
			// A child over all of [x, y) comes from a unit rule, so the chain expr: term: 'x'
			// becomes one node holding all three symbols.
			if (child.from == x && child.to == y) {
				node.merge(child);
			} else {
				node.addChild(child);
			}
			end = mid;
		}
		return node;
	}

	private boolean derives(List<LexerToken> src, Matrix m, int symbol, int x, int y) {
		// A terminal derives one matching token; a nonterminal needs one of its rules completed in
		// the cell.
		if (rulesOf[symbol].length == 0) {
			return x + 1 == y && matches(x, src, symbol);
		}
		return completes(m.get(x, y), symbol);
	}

	ParseNode symbolTree(List<LexerToken> src, Matrix m, int x, int y, int symbol) {
		Cell cell = m.get(x, y);
		// The first completed rule of the symbol in cell order wins; cell (x, y) must exist.
		for (int i = 0; i < cell.size(); i++) {
			Tuple t = rules[cell.getRule(i)];
			if (t.head == symbol && t.rhs.length == cell.getPosition(i)) {
				return tree(src, m, x, y, cell.getRule(i), t.rhs.length);
			}
		}
		throw new AssertionError("no rule of " + allSymbols[symbol] + " over [" + x + "," + y + ")");
	}

	/**
	 * Prints the rules, those reachable from the root first, in the order they are reached;
	 * the others too unless only the reachable ones are asked for.
	 */
	public void printOrderedRules(String root, boolean reachableOnly, boolean withIndexes) {
		// Breadth-first from the root: rules are listed as their head is dequeued and each new
		// right-side symbol is queued once; the LinkedHashSet keeps that order, so the second pass
		// appends only unlisted rules.
		Set<Integer> order = new LinkedHashSet<>();
		ArrayDeque<Integer> symbols = new ArrayDeque<>();
		symbols.add(getSymbol(root));
		Set<Integer> seen = new HashSet<>(symbols);
		while (!symbols.isEmpty()) {
			for (int r : rulesOf[symbols.poll()]) {
				order.add(r);
				for (int s : rules[r].rhs) {
					if (seen.add(s)) {
						symbols.add(s);
					}
				}
			}
		}
		if (!reachableOnly) {
			for (int r = 0; r < rules.length; r++) {
				order.add(r);
			}
		}
		for (int r : order) {
			StringBuilder sb = new StringBuilder(withIndexes ? r + " " : "").append(allSymbols[rules[r].head]).append(':');
			for (int s : rules[r].rhs) {
				sb.append(' ').append(allSymbols[s]);
			}
			System.out.println(sb.append(';'));
		}
	}
}
