/*
 * Prints an Earley chart to standard output, column by column. Each cell gets a header with its
 * span and the tokens it covers, then one line per item, with rule and symbol numbers resolved
 * through the Earley instance's tables.
 */
package oracle.dbtools.parser;

import java.util.List;

/**
 * Shows an Earley matrix as text: each cell with its tokens and items, the dot at the position
 * reached.
 */
public class Visual {
	private final List<LexerToken> src;
	private final Earley earley;

	public Visual(List<LexerToken> src, Earley earley) {
		this.src = src;
		this.earley = earley;
	}

	public void draw(Matrix m) {
		for (int y = 0; y < m.columns.size(); y++) {
			for (int x : m.columns.get(y).keySet()) {
				Cell cell = m.get(x, y);
				StringBuilder sb = new StringBuilder("[" + x + "," + y + ")");
				for (int i = x; i < y && i < src.size(); i++) {
					sb.append(' ').append(src.get(i).content);
				}
				System.out.println(sb);
				for (int i = 0; i < cell.size(); i++) {
					Parser.Tuple t = earley.rules[cell.getRule(i)];
					sb = new StringBuilder("    ").append(earley.allSymbols[t.head]).append(':');
					for (int k = 0; k <= t.rhs.length; k++) {
						// The dot goes before the symbol at the item's position, or last when the
						// item is complete: rule a: b c at position 1 prints a: b . c.
						sb.append(k == cell.getPosition(i) ? " ." : "").append(k < t.rhs.length ? " " + earley.allSymbols[t.rhs[k]] : "");
					}
					System.out.println(sb);
				}
			}
		}
	}
}
