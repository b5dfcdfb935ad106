/*
 * Parses SQL text and walks every node of its tree. For each table reference or function node it
 * builds a descriptor from the node's first name child. Nothing is deduplicated, so a table read
 * twice is listed twice.
 */
package oracle.dbtools.crest.exports.ddl;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.ParsedSql;

/**
 * Finds what SQL text depends on: the tables (and views) it reads and the functions it calls,
 * by parsing it with the SQL parser. Text the parser's grammar does not take yields what it
 * still recognizes.
 */
public class SQLAnalyzer {

	public static List<PDescriptor> getTablesAndFunctions(String sql) {
		List<PDescriptor> list = new ArrayList<PDescriptor>();
		ParsedSql parsed = new ParsedSql(sql);
		for (ParseNode node : parsed.getRoot().descendants()) {
			boolean table = node.contains("table_reference"); //$NON-NLS-1$
			if (!table && !node.contains("function")) { //$NON-NLS-1$
				continue;
			}
			for (ParseNode child : node.children()) {
				if (child.contains("name")) { //$NON-NLS-1$
					// Quotes are stripped before splitting at dots, so "HR"."EMP" gives schema HR
					// and name EMP, while a bare EMP gives a null schema.
					String[] parts = child.content(parsed.getSrc()).replace("\"", "").split("\\."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					PDescriptor d = new PDescriptor();
					// A node that is both a table reference and a function counts as a table.
					d.type = table ? "table" : "function"; //$NON-NLS-1$ //$NON-NLS-2$
					d.name = parts[parts.length - 1].trim();
					d.schema = parts.length > 1 ? parts[0].trim() : null;
					list.add(d);
					// Only the first name child of a node is used.
					break;
				}
			}
		}
		return list;
	}

	/** A table or function the text depends on: its schema (or package) when named, its name. */
	public static class PDescriptor {

		public String schema;
		public String type;
		public String name;
		public String pack;
	}
}
