/*
 * Builds a coarse tree over a shared token list, where each node covers the half-open token range
 * [from, to) and is labelled by the keyword that starts it. Nested nodes form a shallow skeleton
 * that is navigated by interval through the shallow* and ancestor methods. expand() parses only
 * this node's tokens with SqlEarley and stores the detailed tree as branch, after which children()
 * and childAt() also reach into that tree. The is* methods classify a node from its start token,
 * and some of them also look at the next token or at the node's parent in the skeleton.
 */
package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;

@Deprecated
public class LazyNode extends ParseNode {
	/**
	 * Keyword that begins the span; every classifier compares it case-insensitively, and
	 * addContent overwrites it.
	 */
	public String startToken;
	/**
	 * Whole token list shared by the tree; from and to are indexes into it, not character offsets.
	 */
	List<LexerToken> src;
	/**
	 * Only toString reads this flag, and it marks the node as incomplete when false.
	 */
	public boolean isWellFormed = true;

	public LazyNode(int begin, String start, List<LexerToken> src) {
		super(begin, -1, -1, -1, null);
		this.startToken = start;
		this.src = src;
	}

	/**
	 * Stays null until expand() runs, then holds the detailed parse of this node's tokens.
	 */
	private ParseNode branch = null;

	public ParseNode getBranch() {
		return branch;
	}

	@Override
	public SortedSet<ParseNode> children() {
		if (branch == null)
			return super.children();
		// The detailed tree is merged with the skeleton children into a sorted set, so its place
		// follows ParseNode's ordering.
		SortedSet<ParseNode> ret = new TreeSet<>();
		ret.addAll(super.children());
		ret.add(branch);
		return ret;
	}

	@Override
	public ParseNode childAt(int head, int tail) {
		if (branch == null)
			return super.childAt(head, tail);
		// Once expanded, every lookup goes only into the detailed tree and ignores the skeleton
		// children.
		return branch.childAt(head, tail);
	}

	/**
	 * Keeps only LazyNode children of the base node, so branch is never included even after
	 * expansion.
	 */
	public List<LazyNode> shallowChildren() {
		List<LazyNode> ret = new ArrayList<LazyNode>();
		for (ParseNode child : super.children()) {
			if (child instanceof LazyNode) {
				ret.add((LazyNode) child);
			}
		}
		return ret;
	}

	/**
	 * Pre-order list that starts with this node.
	 */
	public List<LazyNode> shallowDescendants() {
		List<LazyNode> ret = new ArrayList<LazyNode>();
		ret.add(this);
		for (ParseNode n : shallowChildren()) {
			ret.addAll(((LazyNode) n).shallowDescendants());
		}
		return ret;

	}

	/**
	 * Walks down only into children that enclose [head, tail); e.g. with this at [0,10) and
	 * children [0,4) and [4,10), the query (5,7) yields this node, then [4,10) and whatever inside
	 * it also encloses the range.
	 */
	public List<LazyNode> shallowIntermediates(int head, int tail) {
		List<LazyNode> ret = new ArrayList<LazyNode>();
		if (this.from <= head && tail <= this.to) {
			ret.add(this);
		}
		for (final LazyNode n : shallowChildren()) {
			if (n.from <= head && tail <= n.to) {
				ret.addAll(n.shallowIntermediates(head, tail));
			}
		}
		return ret;
	}

	/**
	 * Takes the outer enclosing nodes first and returns the first whose direct child spans exactly
	 * [head, tail); returns null when the range matches no child, such as the root's own range.
	 */
	public LazyNode shallowParent(int head, int tail) {
		for (final LazyNode descendant : shallowIntermediates(head, tail)) {
			for (final LazyNode child : descendant.shallowChildren()) {
				if (child.from == head && child.to == tail) {
					return descendant;
				}
			}
		}
		return null;
	}

	/**
	 * The candidates come in pre-order, so the result is the first childless node along the
	 * enclosing path, or null.
	 */
	public LazyNode shallowLeaf(int head, int tail) {
		for (final LazyNode descendant : shallowIntermediates(head, tail)) {
			if (descendant.shallowChildren().size() == 0 && descendant.from <= head && tail <= descendant.to) {
				return descendant;
			}
		}
		return null;
	}

	/**
	 * Follows the first enclosing child at each level and stops at a leaf or where no child
	 * encloses the range; unlike shallowIntermediates, it does not check that this node itself
	 * encloses it.
	 */
	public LazyNode ancestor(int head, int tail) {
		final List<LazyNode> candidates = shallowChildren();
		if (candidates.size() == 0) {
			return this;
		}
		for (final LazyNode child : candidates) {
			if (child.from <= head && tail <= child.to) {
				return child.ancestor(head, tail);
			}
		}
		return this;
	}

	@Override
	public boolean isAuxiliary() {
		return false;
	}

	protected String toString(int depth) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		sb.append("[" + from + "," + to + ") ");
		sb.append("  " + startToken);
		if (!isWellFormed) {
			sb.append("  *** incomplete!");
		}
		return sb.toString();
	}

	public boolean isAs() {
		return "is".equalsIgnoreCase(startToken) || "as".equalsIgnoreCase(startToken)
				|| "before".equalsIgnoreCase(startToken) || "after".equalsIgnoreCase(startToken)
				|| "of".equalsIgnoreCase(startToken);
	}

	public boolean isCompilationUnit() {
		return "package".equalsIgnoreCase(startToken) || "trigger".equalsIgnoreCase(startToken) || isProcedure();
	}

	public boolean isProcedure() {
		return "function".equalsIgnoreCase(startToken) || "procedure".equalsIgnoreCase(startToken);
	}

	public boolean isDML() {
		return isDML(null);
	}

	/**
	 * next is the token after the keyword, and a following "(" or ";" rules out DML; "with
	 * context" and "cursor ... is/as" are excluded too, and a null next passes all the next-token
	 * checks.
	 */
	public boolean isDML(String next) {
		return !"(".equals(next) && !";".equals(next)
				&& ("insert".equalsIgnoreCase(startToken) || "update".equalsIgnoreCase(startToken)
						|| "delete".equalsIgnoreCase(startToken) || "select".equalsIgnoreCase(startToken)
						|| "with".equalsIgnoreCase(startToken) && !"context".equalsIgnoreCase(next)
						|| "cursor".equalsIgnoreCase(startToken) && !"is".equalsIgnoreCase(next)
								&& !"as".equalsIgnoreCase(next)
						|| "merge".equalsIgnoreCase(startToken) || "fetch".equalsIgnoreCase(startToken));
	}

	/**
	 * "administer" counts only before "key", so a null next, as isStmt passes, never accepts it.
	 */
	public boolean isDDL(String next) {
		return "alter".equalsIgnoreCase(startToken) || "create".equalsIgnoreCase(startToken)
				|| "grant".equalsIgnoreCase(startToken) || "drop".equalsIgnoreCase(startToken)
				|| "comment".equalsIgnoreCase(startToken)
				|| "administer".equalsIgnoreCase(startToken) && "key".equalsIgnoreCase(next);
	}

	/**
	 * A loop whose shallow parent is a for or while node is part of that statement and is not
	 * counted on its own.
	 */
	boolean isControlStmt(LazyNode root) {
		String parentStartToken = "N/A";
		final LazyNode parent = root.shallowParent(from, to);
		if (parent != null) {
			parentStartToken = parent.startToken;
		}
		return "if".equalsIgnoreCase(startToken) || "case".equalsIgnoreCase(startToken)
				|| "for".equalsIgnoreCase(startToken) || "while".equalsIgnoreCase(startToken)
				|| ("loop".equalsIgnoreCase(startToken) && !"for".equalsIgnoreCase(parentStartToken)
						&& !"while".equalsIgnoreCase(parentStartToken));
	}

	/**
	 * begin and exception count as blocks unless their exact-interval parent is a declare or a
	 * function or procedure; with no root or no parent found, they count.
	 */
	public boolean isBlock(LazyNode root) {
		if ("declare".equalsIgnoreCase(startToken)) {
			return true;
		} else if ("begin".equalsIgnoreCase(startToken) || "exception".equalsIgnoreCase(startToken)) {
			if (root == null) {
				return true;
			}
			final LazyNode parent = root.shallowParent(from, to);
			if (parent == null) {
				return true;
			} else if ("declare".equalsIgnoreCase(parent.startToken) || parent.isProcedure()) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	public boolean isStmt(LazyNode root) {
		return isBlock(root) || isControlStmt(root) || isDML(null) || isDDL(null);
	}

	public void expandInterruptably() throws InterruptedException {
		expand(true);
	}

	/**
	 * Runs without interrupt checks, so the catch below is never reached in practice.
	 */
	public void expand() {
		try {
			expand(false);
		} catch (final InterruptedException ex) {
		}
	}

	/**
	 * Synchronized with an early return, so the parse runs at most once even under concurrent
	 * callers.
	 */
	public synchronized void expand(boolean interrupt) throws InterruptedException {
		if (this.branch != null) {
			return;
		}
		final List<LexerToken> fragment = new ArrayList<>();
		int k = -1;
		for (final LexerToken tok : src) {
			k++;
			// Thread.interrupted() clears the thread's flag before the exception is thrown.
			if (interrupt && Thread.interrupted()) {
				throw new InterruptedException();
			}
			// Collects the tokens at indexes [from, to), but still walks the whole list.
			if (this.from <= k && k < this.to) {
				fragment.add(tok);
			}
		}
		final SqlEarley earley = SqlEarley.getInstance();
		final Matrix matrix = new Matrix(earley);
		earley.parse(fragment, matrix);
		this.branch = earley.forest(fragment, matrix);
		// The forest counts positions from the start of the fragment, so moveInterval is given
		// from to relate them to src.
		this.branch.moveInterval(this.from);
	}

	/**
	 * Copies the node's tokens with character offsets rebased to the first token, e.g. a token at
	 * 120..126 becomes 0..6.
	 */
	public List<LexerToken> getSrcFragment() {
		final List<LexerToken> fragment = new ArrayList<>();
		int k = -1;
		int offset = 0;
		for (final LexerToken tok : src) {
			k++;
			if (this.to <= k) {
				break;
			}
			if (this.from == k) {
				offset = tok.begin;
			}
			if (this.from <= k) {
				fragment.add(new LexerToken(tok.content, tok.begin - offset, tok.end - offset, tok.type));
			}
		}
		return fragment;
	}

	@Override
	public void addContent(String s) {
		this.startToken = s;
	}
}
