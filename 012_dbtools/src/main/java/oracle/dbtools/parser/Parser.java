/*
 * Numbers a rule set once, in the constructor: each symbol gets an index in order of first
 * appearance, a head before its right side, and rulesOf lists each symbol's rule indexes.
 * Subclasses read rules, allSymbols and rulesOf directly. Terminals are exactly the symbols with
 * an empty rulesOf row.
 */
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A grammar in numbered form: every symbol gets an index, every rule becomes a {@link Tuple}.
 */
public abstract class Parser {
	public final Map<String, Integer> symbolIndexes = new LinkedHashMap<>();
	public String[] allSymbols;
	public Tuple[] rules;
	/** The indexes of the rules of each symbol; empty for terminals. */
	int[][] rulesOf;

	/** A numbered rule. */
	public static class Tuple {
		public final int head;
		public final int[] rhs;

		Tuple(int head, int[] rhs) {
			this.head = head;
			this.rhs = rhs;
		}
	}

	/** A cell of the Earley matrix: items are kept once each, in the order they came. */
	public static class EarleyCell implements Cell {
		private int[] items = new int[4];
		private int size;
		private final Set<Integer> seen = new HashSet<>();

		boolean add(int rule, int pos) {
			// The rule index sits above 8 bits of position: rule 3 at position 2 is 3 << 8 | 2 =
			// 770, which getRule and getPosition split again; seen checks duplicates, items keeps
			// arrival order.
			int item = rule << 8 | pos;
			if (!seen.add(item)) {
				return false;
			}
			if (size == items.length) {
				items = Arrays.copyOf(items, size * 2);
			}
			items[size++] = item;
			return true;
		}

		boolean has(int rule, int pos) {
			return seen.contains(rule << 8 | pos);
		}

		@Override
		public int size() {
			return size;
		}

		@Override
		public int getRule(int i) {
			return items[i] >>> 8;
		}

		@Override
		public int getPosition(int i) {
			return items[i] & 0xff;
		}
	}

	Parser(Set<RuleTuple> ruleSet) {
		List<Tuple> tuples = new ArrayList<>();
		for (RuleTuple rule : ruleSet) {
			int[] rhs = new int[rule.rhs.length];
			int head = index(rule.head);
			for (int i = 0; i < rhs.length; i++) {
				rhs[i] = index(rule.rhs[i]);
			}
			tuples.add(new Tuple(head, rhs));
		}
		rules = tuples.toArray(new Tuple[0]);
		// Indexes are handed out 0, 1, 2 and the map keeps insertion order, so allSymbols[i] is
		// the symbol with index i.
		allSymbols = symbolIndexes.keySet().toArray(new String[0]);
		rulesOf = new int[allSymbols.length][];
		// Counting pass: size each row by its rule count, then fill rows in rule order. Example:
		// rules S: A b and A: b give S 0, A 1, b 2, rulesOf[S] = {0}, rulesOf[A] = {1} and an
		// empty row for b.
		int[] counts = new int[allSymbols.length];
		for (Tuple t : rules) {
			counts[t.head]++;
		}
		for (int s = 0; s < counts.length; s++) {
			rulesOf[s] = new int[counts[s]];
			counts[s] = 0;
		}
		for (int r = 0; r < rules.length; r++) {
			rulesOf[rules[r].head][counts[rules[r].head]++] = r;
		}
	}

	private int index(String symbol) {
		return symbolIndexes.computeIfAbsent(symbol, s -> symbolIndexes.size());
	}

	/**
	 * The index of a symbol, or of the keyword terminal of that name ({@code query} finds
	 * {@code 'query'}); -1 when the grammar has neither.
	 */
	public int getSymbol(String name) {
		// Example: getSymbol("select") finds 'select' when the grammar has no plain select; both
		// lookups are case-sensitive.
		Integer ret = symbolIndexes.get(name);
		if (ret == null) {
			ret = symbolIndexes.get("'" + name + "'");
		}
		return ret == null ? -1 : ret;
	}
}
