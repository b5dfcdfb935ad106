/*
 * Trees are built by Earley with addChild and merge, then read through children, descendants,
 * locate and printTree. Children sit in a TreeSet ordered by compareTo, so they come out in
 * document order; from and to index the token list the tree was parsed from. Auxiliary nodes stay
 * in the stored tree and are only skipped when read, under the static ignoreMarkers shared by
 * every tree.
 */
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A node of the parse tree: the tokens [from, to) and the symbols recognized over them. A chain
 * of rules with one symbol each over the same tokens is one node that holds all their symbols.
 */
public class ParseNode implements Comparable<ParseNode> {
	/**
	 * Symbols whose name contains this marker are auxiliary: their nodes are left out of
	 * {@link #children()}, which shows their children in their place. Null: none is.
	 */
	public static String ignoreMarkers = null;

	public int from;
	public int to;
	public ParseNode parent;
	final Parser parser;
	private final Set<Integer> content = new TreeSet<>();
	/**
	 * Ordered by compareTo, a second child with the same from and to as one already present
	 * compares equal and is not added.
	 */
	private final SortedSet<ParseNode> children = new TreeSet<>();

	/**
	 * A node over the tokens [from, to) holding up to two symbols (-1 for none).
	 */
	public ParseNode(int from, int to, int symbol1, int symbol2, Parser parser) {
		this.from = from;
		this.to = to;
		this.parser = parser;
		addContent(symbol1);
		addContent(symbol2);
	}

	void addContent(int symbol) {
		if (symbol >= 0) {
			content.add(symbol);
		}
	}

	public void addContent(String symbol) {
		addContent(parser.getSymbol(symbol));
	}

	void addChild(ParseNode child) {
		child.parent = this;
		children.add(child);
	}

	/** Merges a node over the same tokens into this one. */
	void merge(ParseNode other) {
		content.addAll(other.content);
		for (ParseNode child : other.children) {
			addChild(child);
		}
	}

	public ParseNode parent() {
		return parent;
	}

	public SortedSet<ParseNode> children() {
		// The replacement is recursive: an auxiliary child whose children are auxiliary too yields
		// its grandchildren.
		SortedSet<ParseNode> ret = new TreeSet<>();
		for (ParseNode child : children) {
			if (child.isAuxiliary()) {
				ret.addAll(child.children());
			} else {
				ret.add(child);
			}
		}
		return ret;
	}

	/** The child over exactly [head, tail), or null. */
	public ParseNode childAt(int head, int tail) {
		for (ParseNode child : children()) {
			if (child.from == head && child.to == tail) {
				return child;
			}
		}
		return null;
	}

	/** This node and all below it, in document order, each before its children. */
	public List<ParseNode> descendants() {
		List<ParseNode> ret = new ArrayList<>();
		ret.add(this);
		for (ParseNode child : children()) {
			ret.addAll(child.descendants());
		}
		return ret;
	}

	/** The node at or below this one over exactly [head, tail), or null. */
	public ParseNode locate(int head, int tail) {
		// Descends only into the first child, in compareTo order, whose span covers [head, tail);
		// null comes back if that child holds no exact match.
		if (from == head && to == tail) {
			return this;
		}
		for (ParseNode child : children()) {
			if (child.from <= head && tail <= child.to) {
				return child.locate(head, tail);
			}
		}
		return null;
	}

	public boolean contains(int symbol) {
		return content.contains(symbol);
	}

	public boolean contains(String symbol) {
		return parser != null && contains(parser.getSymbol(symbol));
	}

	/** True when every symbol of the node is auxiliary (see {@link #ignoreMarkers}). */
	public boolean isAuxiliary() {
		// Nodes with no symbols, such as the root of a partial forest, are never auxiliary.
		if (ignoreMarkers == null || content.isEmpty()) {
			return false;
		}
		for (int symbol : content) {
			if (!parser.allSymbols[symbol].contains(ignoreMarkers)) {
				return false;
			}
		}
		return true;
	}

	/** The text of the tokens, with one space where the source had any between two tokens. */
	public String content(List<LexerToken> src) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			// Example: a at [0,1), a comma at [1,2) and b at [3,4) give "a, b", since only the
			// comma and b had a gap.
			if (from < i && src.get(i - 1).end < src.get(i).begin) {
				sb.append(' ');
			}
			sb.append(src.get(i).content);
		}
		return sb.toString();
	}

	/** Shifts the token interval of this node and all below it. */
	public void moveInterval(int offset) {
		// Every node shifts by the same amount, so the order within each child set is kept.
		from += offset;
		to += offset;
		for (ParseNode child : children) {
			child.moveInterval(offset);
		}
	}

	public void printTree() {
		printTree(Integer.MAX_VALUE);
	}

	/** Prints the tree, as deep as the given number of levels. */
	public void printTree(int levels) {
		print(0, levels);
	}

	private void print(int depth, int levels) {
		if (depth < levels) {
			System.out.println(toString(depth));
			for (ParseNode child : children()) {
				child.print(depth + 1, levels);
			}
		}
	}

	protected String toString(int depth) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		sb.append("[").append(from).append(",").append(to).append(")");
		for (int symbol : content) {
			sb.append(' ').append(parser.allSymbols[symbol]);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toString(0);
	}

	/** Earlier nodes first; of two that begin together, the longer first. */
	@Override
	public int compareTo(ParseNode o) {
		// Example: [2,5) sorts before [2,3), and both after [1,9).
		return from != o.from ? Integer.compare(from, o.from) : Integer.compare(o.to, to);
	}
}
