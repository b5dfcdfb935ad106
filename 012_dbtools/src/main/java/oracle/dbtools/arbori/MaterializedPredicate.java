/*
 * Holds a query's variable names and the tuples that Program.match appends, each tuple binding
 * every variable to a node. toString prints the tuples as node ranges.
 */
package oracle.dbtools.arbori;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.ParseNode;

/**
 * The result of an Arbori query: its variables and the tuples of nodes that satisfy it.
 */
public class MaterializedPredicate {
	final List<String> attributes;
	final List<Map<String, ParseNode>> tuples = new ArrayList<>();

	MaterializedPredicate(List<String> attributes) {
		this.attributes = attributes;
	}

	/** The variables, then a line for each tuple; lines after the first are indented. */
	public String toString(int indent) {
		StringBuilder sb = new StringBuilder(String.join(" ", attributes));
		for (Map<String, ParseNode> tuple : tuples) {
			sb.append('\n').append(" ".repeat(indent));
			for (String attribute : attributes) {
				ParseNode node = tuple.get(attribute);
				// Each node prints as [from,to), so variables x and y with one tuple print "x y"
				// and then a line such as "[0,5) [2,3) ".
				sb.append("[").append(node.from).append(",").append(node.to).append(") ");
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toString(0);
	}
}
