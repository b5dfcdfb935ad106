/*
 * Compares grammar rules by head, then by right side symbol by symbol, so rules sort by head and a
 * set drops duplicates; equals and hashCode agree with that order, and toString prints head,
 * colon, the symbols and a semicolon.
 */
package oracle.dbtools.parser;

import java.util.Arrays;

/**
 * A grammar rule as text: its head and the symbols of its right side. Terminals are quoted, as
 * in {@code 'SELECT'}; a symbol that no rule defines, such as {@code identifier}, is a token
 * category.
 */
public class RuleTuple implements Comparable<RuleTuple> {
	public final String head;
	public final String[] rhs;

	public RuleTuple(String head, String[] rhs) {
		this.head = head;
		this.rhs = rhs;
	}

	@Override
	public int compareTo(RuleTuple o) {
		int cmp = head.compareTo(o.head);
		if (cmp != 0) {
			return cmp;
		}
		// Lexicographic: a right side that is a prefix of another sorts first.
		return Arrays.compare(rhs, o.rhs);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RuleTuple && compareTo((RuleTuple) o) == 0;
	}

	@Override
	public int hashCode() {
		return head.hashCode() * 31 + Arrays.hashCode(rhs);
	}

	@Override
	public String toString() {
		return head + ": " + String.join(" ", rhs) + ";";
	}
}
