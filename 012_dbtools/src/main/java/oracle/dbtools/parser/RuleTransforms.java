/*
 * Holds static rewrites that change a rule set in place; the class cannot be instantiated.
 */
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rewrites of a rule set that keep the language it describes.
 */
public class RuleTransforms {
	private RuleTransforms() {
	}

	/**
	 * Replaces the empty rules: every rule gets a variant for each way of leaving out its nullable
	 * symbols, then the empty rules (and rules that only repeat their head) are dropped. The
	 * language stays the same, less the empty input.
	 */
	public static void eliminateEmptyProductions(Set<RuleTuple> rules) {
		Set<String> nullable = new HashSet<>();
		// Fixed point: a head becomes nullable once every symbol on one of its right sides is
		// nullable, an empty side trivially; passes repeat until one adds nothing.
		for (boolean changed = true; changed;) {
			changed = false;
			for (RuleTuple rule : rules) {
				if (!nullable.contains(rule.head) && nullable.containsAll(List.of(rule.rhs))) {
					changed = nullable.add(rule.head);
				}
			}
		}
		List<RuleTuple> variants = new ArrayList<>();
		for (RuleTuple rule : rules) {
			List<List<String>> partial = new ArrayList<>();
			partial.add(new ArrayList<>());
			// Each nullable symbol doubles the variants: with B and D nullable, A: B c D yields A:
			// B c D, A: B c, A: c D and A: c.
			for (String symbol : rule.rhs) {
				List<List<String>> longer = new ArrayList<>();
				for (List<String> p : partial) {
					List<String> with = new ArrayList<>(p);
					with.add(symbol);
					longer.add(with);
					if (nullable.contains(symbol)) {
						longer.add(p);
					}
				}
				partial = longer;
			}
			for (List<String> rhs : partial) {
				if (!rhs.isEmpty() && !(rhs.size() == 1 && rhs.get(0).equals(rule.head))) {
					variants.add(new RuleTuple(rule.head, rhs.toArray(new String[0])));
				}
			}
		}
		rules.clear();
		rules.addAll(variants);
	}
}
