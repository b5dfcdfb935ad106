/*
 * Holds one immutable clue; toString lists it as span, reference, weight in parentheses and page,
 * as in [2,5) ref (7) doc.
 */
package oracle.dbtools.parser.plsql.doc;

/**
 * A clue harvested from the manuals: the token span [from, to) of a template, the reference text
 * it stands for, its weight and the manual page it comes from.
 */
public class Substr {
	public final int from;
	public final int to;
	public final String ref;
	public final long weight;
	public final DocURL doc;

	public Substr(int from, int to, String ref, long weight, DocURL doc) {
		this.from = from;
		this.to = to;
		this.ref = ref;
		this.weight = weight;
		this.doc = doc;
	}

	@Override
	public String toString() {
		return "[" + from + "," + to + ") " + ref + " (" + weight + ") " + doc;
	}
}
