/*
 * Builds a tree of JDVElement objects from a GraphQL duality-view definition so it can be turned
 * into SQL. getDVRootDefinition cleans and parses the text with the GraphQL Earley parser, then
 * walks the parse forest in order: the first field with a selection set becomes the root, later
 * table fields nest under the current table through a stack, and other fields become columns of
 * the current table. processField and the directive helpers fill each element from its
 * identifiers, alias and directives. After the walk, nested copies of a parent's own table are
 * flattened into it and SQLProcessor sets the root's primary-key columns.
 */
package oracle.dbtools.jdv.ddl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.jdv.model.JDVView;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.graphql.GQLParser;
import oracle.dbtools.parser.plsql.SqlEarley;

public class GQLProcessor {

	// g r a p h q l   t y p e s

	public static final String IDENTIFIER = "identifier";
	public static final String SELECTION_SET = "selectionSet";
	public static final String ARGUMENT = "argument";
	public static final String ARGUMENTS = "arguments";


	

	/**
	 * Returns null when no field with a selection set is found. The parse-from/parse-to range
	 * recorded on each table element lets the walk know when that table's selection set closes.
	 */
	public static JDVElement getDVRootDefinition(String input) throws IOException {
		Earley earley = null;
		
		input = SQLProcessor.cleanString(input);

		List<String> lines = new ArrayList<String>();

		// Each line keeps a trailing newline; the list is passed on to
		// SQLProcessor.normalizeExpression for @generated expressions.
		input.lines().forEach(line -> lines.add(line + "\n"));

		earley = GQLParser.getInstance();

		List<LexerToken> src = Lexer.parse(input);
		Matrix matrix = new Matrix(earley);

		earley.parse(src, matrix);

		ParseNode node = earley.forest(src, matrix);

		JDVElement root = null;
		JDVElement current = null;
		boolean rootFound = false;
		Stack<JDVElement>stack = new Stack();
		List<String> createTokens = new ArrayList<String>();
		for (ParseNode n : node.descendants()) {

			if (n.contains("gqlField")) {
				// Before the root table is reached, identifiers of plain fields are only gathered
				// into createTokens and build no elements.
				if (!rootFound && !isTableField(n)) {
					if (n.contains(IDENTIFIER)) {
						String token = getContent(n, src);
						createTokens.add(token);
					}
				} else {
					rootFound = true;

					JDVElement el = new JDVElement();
					processField(el, src, n, input, lines);
					// A table field is attached to the current table and then becomes current,
					// with the enclosing table pushed so it can be restored when this table's
					// selection set ends.
					if (el.isTable()) {
						if (root == null) {
							root = el;
							current = el;
						} else {
							if (current != null) {
							    current.getElements().add(el);
							}
							stack.push(current);
							current = el;
						}
					} else {
						if (current != null) {
							current.getElements().add(el);
						}
					}

				}
			} else if (!rootFound && n.contains(IDENTIFIER)) {
				String token = getContent(n, src);
				createTokens.add(token);
			}

			// A one-token node ending at the current table's parseTo is the last token of its
			// selection set, for example a set spanning tokens 5 to 12 ends at the node covering
			// token 11, so control returns to the enclosing table. The root is never popped, so
			// every pop matches an earlier push.
			if (current != null && n.to - n.from==1 && n.to == current.getParseTo() && current!=root) {
				current = stack.pop();
			}

		}

		if (root != null) {
			root.synchPropsToVarsForTree();
			reconstructNested(root);
			SQLProcessor.setPKColumnsForRoot(root);
		}

		return root;
	}
	
	/**
	 * Works on a copy of the child list because matching nested children are removed from root's
	 * own list inside the loop. A nested table whose table differs from root's is neither
	 * flattened nor searched further.
	 */
	static void reconstructNested(JDVElement root) {
		ArrayList<JDVElement> source = new ArrayList<JDVElement>(root.getElements());
		for (JDVElement el : source) {
			if (el.isTable()) {
				if (el.isNested()) {
					// if nested move children up a level
					if (equalTables(el, root)) {
						changeNested(root,el);
						root.getElements().remove(el);
					}
				}
				else {
					reconstructNested(el);
				}
			}
		}
	}
	
	static void changeNested(JDVElement parent, JDVElement el) {
		
		List<JDVElement> list = parent.getElements();
		int ind = list.indexOf(el);
		
		String nested_key = el.getJson_key_name();
		
		// Inserting backwards at one index keeps the original order: children a, b, c at index 2
		// go in as c, then b, then a, giving a, b, c at 2 to 4. The nested element moves to index
		// 5 and is removed by the caller.
		for (int i=el.getElements().size()-1; i>=0; i--) {
			JDVElement column = el.getElements().get(i);
			column.setNestedKey(nested_key);
			list.add(ind, column);
		}
		
	}
	
	

	/**
	 * Tables match when names are equal ignoring case and owners are both null or equal ignoring
	 * case.
	 */
	static boolean equalTables(JDVElement t1, JDVElement t2) {
		if (t1.isTable() && t2.isTable()) 
		      if (t1.getTable_name().equalsIgnoreCase(t2.getTable_name())) {
			     String t1Owner = t1.getTable_owner();
			     String t2Owner = t2.getTable_owner();
			     if ( (t1Owner==null && t2Owner == null) || (t1Owner !=null && t2Owner !=null && t1Owner.equalsIgnoreCase(t2Owner))) return true;
		      }
		
		return false;
	}

	/**
	 * Only direct children are checked, so a field is a table exactly when it has its own
	 * selection set.
	 */
	static boolean isTableField(ParseNode pn) {
		for (ParseNode n : pn.children()) {
			if (n.contains(SELECTION_SET)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The loop stops at the selection set, so only the name, alias and directives before it are
	 * read. The first counted identifier is taken as the name; a later one is taken as the table
	 * name, with the earlier name moved to the owner, so for an owner-qualified table the owner
	 * comes first. Alias children do not advance the count.
	 */
	static void processField(JDVElement el, List<LexerToken> src, ParseNode pn, String definition, List<String> statementLines) {

		boolean table = isTableField(pn);
		el.setObjectType(table ? "TABLE" : "COLUMN");
		
		// Handles a field node that is itself a single identifier and has no children.
		if (pn.children().size()==0 && pn.contains(IDENTIFIER)) {
			String name = getContent(pn, src);
			if (table) el.setTable_name(name);
			else el.setColumn_name(name);
		}

		int ind = 0;
		for (ParseNode n : pn.children()) {
			if (n.contains(SELECTION_SET)) {
				el.setParseFrom(n.from);
				el.setParseTo(n.to);
				return;
			} else {

				if (n.contains("alias")) {
					processAlias(el, src, n);
					continue;
				}
				
				ind++;

				if (n.contains(IDENTIFIER)) {
					
					String name = getContent(n, src);
					if (ind == 1) {
						if (table)
							el.setTable_name(name);
						else
							el.setColumn_name(name);
					} else {
						el.setTable_owner(el.getTable_name());
						el.setTable_name(name);
					}
				}
				
				
				if (n.contains("directive")) {
					processDirective(el, src, n, definition, statementLines);
				}
				else if (n.contains("directives")) {
					processDirectives(el, src, n, definition, statementLines);
				}

			}
		}

	}

	/**
	 * If several identifiers appear, the last one becomes the JSON key name.
	 */
	static void processAlias(JDVElement el, List<LexerToken> src, ParseNode pn) {

		for (ParseNode n : pn.children()) {
			if (n.contains(IDENTIFIER)) {
				String name = getContent(n, src);
				el.setJson_key_name(name);
			}
		}

	}

	/**
	 * Recurses through intermediate nodes, so directives at any depth below this node are handled.
	 * Bare identifiers are treated as simple flag words.
	 */
	static void processDirectives(JDVElement el, List<LexerToken> src, ParseNode pn, String definition, List<String> statementLines) {
		for (ParseNode n : pn.children()) {
			if (n.contains("directive")) {
				processDirective(el, src, n, definition, statementLines);
			} else if (n.contains(IDENTIFIER)) {
				String clause = getContent(n, src);
				setSimpleClause(el, clause);
			} else if (n.children().size() > 0) {
				processDirectives(el, src, n, definition, statementLines);
			}
		}

	}

	/**
	 * Every identifier child of the directive is dispatched, so the directive name picks the
	 * handler, and any other identifier is tried as a simple flag.
	 */
	static void processDirective(JDVElement el, List<LexerToken> src, ParseNode n, String definition, List<String> statementLines) {
		for (ParseNode node : n.children()) {
			if (node.contains(IDENTIFIER)) {
				String clause = getContent(node, src);
				if ("FLEX".equalsIgnoreCase(clause)) {
					processFlexClause(el, src, n);
				} else if ("LINK".equalsIgnoreCase(clause)) {
					processLinkClause(el, src, n);
				} else if ("WHERE".equalsIgnoreCase(clause)) {
					processWhereClause(el, src, n);
				} else if ("GENERATED".equalsIgnoreCase(clause)) {
					processGeneratedClause(el, src, n, definition,statementLines);
				} else {
					setSimpleClause(el, clause);
				}

			}
		}

	}



	/**
	 * The field is marked as a flex column even when the directive has no arguments; any argument
	 * value is stored upper-cased as the conflict-resolution setting.
	 */
	private static void processFlexClause(JDVElement el, List<LexerToken> src, ParseNode pn) {
		el.setIs_flex_col("true");
		for (ParseNode n : pn.children()) {
			if (n.contains(ARGUMENTS)) {
				for (ParseNode v : n.children()) {
					if (v.contains(ARGUMENT)) {
						for (ParseNode node : v.children()) {
							if (node.contains("value")) {
								String value = getContent(node, src);
								el.setConflictResolutionOnFlex(value.toUpperCase(Locale.ROOT));
							}
						}
					}
				}
			}
		}

	}



	/**
	 * The expression is cut from the definition text rather than joined from tokens, so its
	 * original spacing survives before it is unquoted and normalized. A bare identifier argument
	 * sets the generate type, and if several values appear the last one wins.
	 */
	private static void processGeneratedClause(JDVElement el, List<LexerToken> src, ParseNode pn, String definition, List<String> statementLines) {
		for (ParseNode n : pn.children()) {
			if (n.contains(ARGUMENTS)) {
				for (ParseNode v : n.children()) {
					if (v.contains(ARGUMENT)) {
						for (ParseNode node : v.children()) {
							if (node.contains("value")) {
								String val = Quoting.unQuote(getSource(node, src, definition));
								val = SQLProcessor.normalizeExpression(val, node, src, statementLines);
								el.setGeneratedExpression(val);
							} 
							if (node.contains(IDENTIFIER) && ! node.contains("value")) {
								String value = getContent(node, src);
								el.setGenerateType(value);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A multi-token value comes back from getContent with each token followed by a newline before
	 * it is unquoted as the filter.
	 */
	private static void processWhereClause(JDVElement el, List<LexerToken> src, ParseNode pn) {
		for (ParseNode n : pn.children()) {
			if (n.contains(ARGUMENTS)) {
				for (ParseNode v : n.children()) {
					if (v.contains(ARGUMENT)) {
						for (ParseNode node : v.children()) {
							if (node.contains("value")) {
								String value = getContent(node, src);
								el.setTableFilter(Quoting.unQuote(value));
							}
						}
					}
				}
			}
		}
	}



	private static void processLinkClause(JDVElement el, List<LexerToken> src, ParseNode pn) {
		String fromTo = null;
		String fkColumns = null;

		for (ParseNode n : pn.children()) {
			if (n.contains(ARGUMENTS)) {
				for (ParseNode v : n.children()) {
					if (v.contains(ARGUMENT)) {
						for (ParseNode node : v.children()) {
							if (node.contains(IDENTIFIER)) {
								String value = getContent(node, src);
								// The argument's name identifier, expected to be from or to,
								// decides which side gets the foreign-key columns; the last one
								// seen wins.
								fromTo = value;
							}
							if (node.contains("arrayValue") || node.contains("value")) {
								for (ParseNode nn : node.children()) {
									if (nn.contains(IDENTIFIER)) {
										String value = getContent(nn, src);
										// Foreign key columns are joined with commas whether they
										// come as one value or an array; "to" assigns them to this
										// element (a nested array) and "from" to the other side (a
										// singleton). Without a from/to keyword nothing is stored.
										if (fkColumns == null)
											fkColumns = value;
										else
											fkColumns += "," + value;
									} else {
										// Array elements sit one level deeper, so their
										// identifiers are collected here into the same
										// comma-separated list.
										if (nn.children().size() > 0) {

											for (ParseNode t : nn.children()) {
												if (t.contains(IDENTIFIER)) {
													String value = getContent(t, src);
													if (fkColumns == null)
														fkColumns = value;
													else
														fkColumns += "," + value;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		if (fromTo != null) {
			if ("to".equalsIgnoreCase(fromTo)) {
				el.setFkColumns(fkColumns);
				el.setRelationship(SQLProcessor.NESTED);
			} else if ("from".equalsIgnoreCase(fromTo)) {
				el.setOther_FkColumns(fkColumns);
				el.setRelationship(SQLProcessor.SINGLETON);
			}
		}
	}

	/**
	 * Matching ignores case, and words outside this list are ignored. Each flag is stored as the
	 * string "true" or "false".
	 */
	public static void setSimpleClause(JDVElement el, String clause) {

		String test = clause.toUpperCase(Locale.ROOT);

		switch (test) {
		case "CHECK":
		case "NOCHECK":
			el.setCheck(("CHECK".equals(test) ? "true" : "false"));
			break;
		case "INSERT":
		case "NOINSERT":
			el.setAllow_insert(("INSERT".equals(test) ? "true" : "false"));
			break;
		case "UPDATE":
		case "NOUPDATE":
			el.setAllow_update(("UPDATE".equals(test) ? "true" : "false"));
			break;
		case "DELETE":
		case "NODELETE":
			el.setAllow_delete(("DELETE".equals(test) ? "true" : "false"));
			break;
		case "UNNEST":
			el.setUnnested("true");
			break;
		case "NEST":
			el.setNested("true");
			break;
		case "HIDDEN":
			el.setHidden("true");
			break;

		}
	}

	public static ParseNode parseInput(String input) throws IOException {
		Earley earley = null;

		// The SQL parser is chosen only when the upper-cased text contains SELECT followed by a
		// space, so SELECT followed by a newline still goes to the GraphQL parser.
		if (input.toUpperCase(Locale.ROOT).indexOf("SELECT ") > -1) {
			earley = SqlEarley.getInstance();
		} else {
			earley = GQLParser.getInstance();
		}

		List<LexerToken> src = Lexer.parse(input);
		Matrix matrix = new Matrix(earley);

		// The matrix is filled by parse before the forest is built, as in printParsed and
		// getDVRootDefinition.
		earley.parse(src, matrix);

		return earley.forest(src, matrix);

	}

	public static void printParsed(String input) throws IOException {
		Earley earley = null;

		if (input.toUpperCase(Locale.ROOT).indexOf("SELECT ") > -1) {
			earley = SqlEarley.getInstance();
		} else {
			earley = GQLParser.getInstance();
		}

		List<LexerToken> src = Lexer.parse(input);
		Matrix matrix = new Matrix(earley);

		earley.parse(src, matrix);

		ParseNode node = earley.forest(src, matrix);

		for (ParseNode n : node.descendants()) {
			printNode(n, src);
		}

	}

	/**
	 * Prints one line per node, adding the matched text only for identifier nodes.
	 */
	static void printNode(ParseNode n, List<LexerToken> src) {
		String cont;
		String desc;
		desc = n.toString();
		cont = getContent(n, src);
		desc += "";
		if (n.contains(IDENTIFIER)) {
			desc += " - " + cont;
		}

		System.out.print("\n" + desc);
	}

	/**
	 * A one-token node returns that token's text unchanged; longer nodes join their tokens each
	 * followed by a newline, for example tokens a and b give "a\nb\n". On an index error a message
	 * is printed and whatever was built so far is returned.
	 */
	public static String getContent(ParseNode pn, List<LexerToken> src) {

		StringBuilder sb = new StringBuilder();
		try {

			if (pn.to - pn.from == 1)
				return src.get(pn.from).content;

			for (int i = pn.from; i < pn.to; i++) {
				sb.append(src.get(i).content + "\n");
			}
		} catch (IndexOutOfBoundsException e) {
			System.err.println("src out of sync with parse tree?");
		}

		return sb.toString();
	}

	/**
	 * Uses the character offsets of the first and last tokens, so statement must be the same
	 * string the tokens were lexed from, and spacing between tokens is kept.
	 */
	private static String getSource(ParseNode pn, List<LexerToken> src, String statement) {
		int start = 0;
		int end = 1;

		start = src.get(pn.from).begin;
		end = src.get(pn.to - 1).end;

		return statement.substring(start, end);
	}

	/**
	 * Prints the SQL form of a duality view: the arguments are the file of its GraphQL definition
	 * and the view's name.
	 */
	public static void main(String[] args) throws IOException {
		JDVView view = new JDVView();
		view.setProperty("VIEW_NAME", args[1]);
		view.propsToVars();
		// args[0] is read as the definition file's path and args[1] as the view name, so both must
		// be given.
		view.setDefinition(getDVRootDefinition(Files.readString(Path.of(args[0]))));
		System.out.println(SqlGenerator.getViewDefinition(view, false, false, false, false));
	}

}
