/*
 * Builds a tree of JDVElement tables and columns from the SQL text of a JSON relational duality
 * view, and holds helpers for parsing and printing text. getDVRootDefinition parses the statement
 * with the SQL Earley grammar and then walks the parse forest once. A stack of enclosing tables
 * tracks nesting, and a set of process* methods copy names, aliases, tags, flex settings,
 * generated expressions and WHERE conditions onto the table or column being built. After the walk
 * it drops unnamed columns, numbers the root's _id key columns, and uses the Condition classes to
 * split each table's WHERE condition into joins (foreign-key columns) and a plain filter.
 */
package oracle.dbtools.jdv.ddl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

public class SQLProcessor {

	private static final String _ID = "_id";
	
	/**
	 * Labels of grammar rules and tokens, tested with ParseNode.contains; names wrapped in single
	 * quotes, such as HIDDEN_CLAUSE, are used for literal tokens and bare names for rules.
	 */
	private static final String EXPR = "expr";
	private static final String TABLE = "table";
	private static final String JSON_OBJ_TAGS = "json_obj_tags";
	private static final String COMPOUND_CONDITION = "compound_condition";
	private static final String WHERE_CLAUSE = "where_clause";
	private static final String KEEP_NESTED = "KEEP_NESTED";
	private static final String KEEP = "KEEP";
	private static final String FLEX_COLUMN = "flex_column";
	private static final String JSON_COL_TAGS = "json_col_tags";
	private static final String COLUMN_TAGS_CLAUSE = "column_tags_clause";
	private static final String WHERE_TAGS_CLAUSE_OPTION = "where_tags_clause_option";
	private static final String TABLE_TAGS_CLAUSE = "table_tags_clause";
	public static final String FROM_CLAUSE = "from_clause";
	public static final String OBJECT_TYPE_COLUMN = "COLUMN";
	public static final String TRUE = "true";
	public static final String NESTED = "nested";
	public static final String SINGLETON = "singleton";
	public static final String OBJECT_GEN_CLAUSE = "object_gen_clause";
	public static final String OBJECT_TYPE_TABLE = "TABLE";
	public static final String SUBQUERY = "subquery";
	public static final String QUERY_BLOCK = "query_block";
	public static final String KEY_VALUE_CLAUSE = "key_value_clause";
	public static final String STRING_LITERAL = "string_literal";
	public static final String DUALITY_SUBQUERY = "duality_subquery";
	public static final String SCALAR_SUBQUERY_EXPRESSION = "scalar_subquery_expression";
	public static final String ENTRY = "entry";
	public static final String COMPARISON_CONDITION = "comparison_condition";
	public static final String COLUMN = "column";
	public static final String JSON_COLUMN_REF = "json_column_ref";
	public static final String IDENTIFIER = "identifier";
	public static final String SELECTION_SET = "selectionSet";
	public static final String ARGUMENT = "argument";
	public static final String ARGUMENTS = "arguments";
	public static final String GENERATED_VALUE = "generated_value";
	public static final String COMPOUND_EXPRESSION = "compound_expression";
	public static final String JSON_BASIC_PATH_EXPRESSION = "JSON_basic_path_expression";
	public static final String HIDDEN_CLAUSE = "'HIDDEN'";
	public static final String JSON_FUNCION = "JSON_function";
	
	/**
	 * Returns the root table element, or null when no object generation clause or JSON function
	 * node is found. Parsing, the tree walk and the post-processing all happen in this one call,
	 * and every later step relies on the token offsets of the cleaned input.
	 */
	public static JDVElement getDVRootDefinition(String definition, String owner, String name) throws IOException {
		Earley earley = null;
		String input = definition;
		String viewName = name;
		
		if (owner != null && !owner.isEmpty()) {
			viewName = owner + "." + viewName;
		}
		// A bare query is wrapped in a CREATE ... DUALITY VIEW header so the grammar can parse a
		// whole statement. The name is owner-qualified when an owner is given, for example HR plus
		// EMP_DV gives HR.EMP_DV.
		if (!definition.trim().toUpperCase(Locale.ROOT).startsWith("CREATE ")) {
			input = "CREATE EDITIONABLE JSON RELATIONAL DUALITY VIEW " + viewName + " as \n" + definition;
		}
		// Cleaning happens before lexing, so token begin/end offsets index into this same string
		// and into the lines used by normalizeExpression.
		input = cleanString(input);
        List<String> lines = stringToList(input);
		earley = SqlEarley.getInstance();
        List<LexerToken> src = Lexer.parse(input);
        Matrix matrix = new Matrix(earley);
        earley.parse(src, matrix);
        ParseNode node = earley.forest(src, matrix);
        JDVElement root = null;
        JDVElement current = null;
        boolean rootFound = false;
        Stack<JDVElement> stack = new Stack<>();
        List<String> createTokens = new ArrayList<>();
        JDVElement el = null;
        boolean unnested = false;
        // Sentinel end of the root generation clause; it is only read after rootFound is set, at
        // which point it holds the real end.
        int object_gen_clause_end = 1000000;
        int rootFromIndex = 0;
        // Maps an entry node's toString() to the column built for it, so that a nested entry can
        // find its enclosing entry's JSON key.
        Map<String, JDVElement> elementsMap = new HashMap<>();
        boolean from = false;
        int fromIndex = 0;
        boolean where = false;
        // root generation clause node, not treated as a nested subquery
        ParseNode gen_clause_node = null;
        
        for (ParseNode pn : node.descendants()) {
        	
        	// Only nodes lying within the root generation clause are handled here; nodes before it
        	// go to the root-finding branch below.
        	if (rootFound && pn.to <= object_gen_clause_end) {
        		
        		// The UNNEST flag is held until the next subquery table is entered, which is then
        		// marked unnested.
        		if (pn.contains("'UNNEST'")) {
        			unnested = true;
        		}
        		
        		// Each entry that is not itself a subquery becomes a new column under the current
        		// table, and el keeps pointing at it while its inner nodes are visited.
        		if (isRealEntry(pn)) {
        			
        			el = createColumn(pn);
        			if (current != null) {
        				current.getElements().add(el);
        			}
        			//Needed for computing nested_key
        			elementsMap.put(pn.toString(), el);
        			// This must run after the put above, because the lookup walks up to an
        			// enclosing entry that was stored the same way.
        			String nestedKey = getNestedKey(pn, elementsMap);				
        			if (nestedKey != null) {
        				el.setNestedKey(nestedKey);
        			}        			
        		}		
        		        			
        		// Nodes inside the latest column's span fill in that column's attributes; each
        		// process* method ignores nodes that carry none of its labels.
        		if (el != null && pn.to <= el.getParseTo()) {
        			
        			processAlias(el, src, pn);
        			processHidden(el, pn);
        			processColumnName(el, src, pn);
        			processFlexColumn(el, src, pn);
        			processColumnTagsClause(el, src, pn);
        			processColumnGeneratedClause(el, src, pn, input, lines);
        		}
        		
        		// The root clause node is excluded, so the root itself is never pushed as a nested
        		// table.
        		if ((pn.contains(DUALITY_SUBQUERY) && pn != gen_clause_node)||pn.contains(SCALAR_SUBQUERY_EXPRESSION)) {

        			// When the subquery lies inside the column just created, that column turns
        			// into the child table; otherwise a new table is added under the current one.
        			// Either way, the outer table is pushed so it can be restored when the
        			// subquery ends.
        			if (pn.from >= el.getParseFrom() && pn.to <= el.getParseTo()) {
        				el.setObjectType(OBJECT_TYPE_TABLE);
        				stack.push(current);
        				current = el;
        			} else {
	        			JDVElement table = createTable(pn);
	        			current.getElements().add(table);
	        			stack.push(current);
	        			current = table;
        			}
        			
        			if (unnested) {
        				current.setUnnested(TRUE);
        				unnested = false;
        			}
        			
        			// A scalar subquery or an unnested one is a singleton. For a duality subquery,
        			// the token just before it decides: "(" makes it SINGLETON, while "[" makes it
        			// NESTED, i.e. an array of objects.
        			if (pn.contains(SCALAR_SUBQUERY_EXPRESSION)) {
        				current.setRelationship(SINGLETON);
        			} else if (current != root && pn.contains(DUALITY_SUBQUERY)) {
        				if (!unnested && !current.isUnnested()) {
	        				//Case array->object : SINGLETON or NESTED
	        				if (current.getRelationship() == null && pn.parent != null) {
		        				// locate(from - 1, from) looks for the one-token node right before
		        				// the subquery, which is the bracket that opens it.
		        				ParseNode braket = pn.parent.locate(pn.from - 1, pn.from);
		        				if (braket != null) {
									String cont = getContent(braket, src);
									if (cont.contains("(")) {
										current.setRelationship(SINGLETON);
									} else if (cont.contains("[")) {
										current.setRelationship(NESTED);
									}
		        				}
	        				}
        				} else {
        					current.setRelationship(SINGLETON);
        				}
        			}							
        		}

        		// FROM and WHERE are detected on one-token nodes. Once FROM is seen and until
        		// WHERE, identifiers fill the current table's owner, name and alias, and table
        		// tags are read.
        		if (pn.to - pn.from == 1) {
        			if (pn.contains("'FROM'")) {
        				from = true;
        			} else if (pn.contains(WHERE_CLAUSE)) {
        				where = true;
        			}
        		}
        		if (from && !where) {
        				
        			fromIndex = processTableIdentifier(current, src, pn, fromIndex);
        			processTableTagsClause(current, src, pn);
        		}
        		
        		processWhereClause(current, src, pn, input);
        		
        	} else {
        		
        		//Parse root table
        		if (pn.contains(IDENTIFIER)) {
        			String token = getContent(pn, src);        			
        			createTokens.add(token);
        		} else if (!rootFound && (pn.contains(OBJECT_GEN_CLAUSE)||pn.contains(JSON_FUNCION))) {
        			rootFound = true;
        			root = createTable(pn);
        			root.setRootTable(true);
        			current = root;
        			object_gen_clause_end = pn.to;
        			gen_clause_node = pn;
        		}
        	}
        	
        	//Manage pop up
        	if (current != null && pn.to - pn.from == 1 && pn.to == current.getParseTo() && current != root) {
        		current = stack.pop();
        		from = false;
        		fromIndex = 0;
        		where = false;
        		continue;
        	}
        	
        	//Parse root elements
        	if (current != null && current == root && pn.from >= current.getParseTo()) {
        		if (pn.contains("'FROM'")) {
        			from = true;
        		}
        		// Runs on every node after the clause, so root identifiers are counted into name,
        		// alias and owner just as processTableIdentifier does for child tables.
        		rootFromIndex = processTableIdentifier(root, src, pn, rootFromIndex);
        		
        		if (from) {
	        		processTableTagsClause(current, src, pn);
	            	
	            	// Only the outermost condition becomes the root filter. A condition that sits
	            	// inside a compound condition is skipped, so the compound text is not
	            	// overwritten by a part of it.
	            	if ((pn.contains(COMPOUND_CONDITION) || pn.contains(COMPARISON_CONDITION)) && !hasParentWithTerm(pn, COMPOUND_CONDITION)) {
	            		String filter = getSource(pn, src, input);
	            		root.setTableFilter(filter);
	    			}
        		}
        	}
            
        } //End for
        
        if (root != null) {
        	root.synchPropsToVarsForTree();
       
	        //Remove intermediate columns
	        removeIntermediateColumns(root);
	        
	        //Set PK columns for root table
	        setPKColumnsForRoot(root);
	        
	        //Process joins and filters for child tables
	        Map<String, JDVElement> aliasesMap = getAliasesMap(root);
	        processJoinsAndFilters(root, aliasesMap);
        }
        
		return root;
	}

    /**
     * Each identifier found while reading a FROM clause advances the running count, which is
     * returned for the next call. For "hr.emp e": hr sets the name; emp sets the alias; e shifts
     * everything, so the owner is hr, the name is emp and the alias is e. Identifiers inside a
     * comparison are not counted.
     */
    static int processTableIdentifier(JDVElement table, List<LexerToken> src, ParseNode pn, int identifierIndex) {
    	
    	int ind = identifierIndex;
		if (pn.contains(IDENTIFIER) && !hasParentWithTerm(pn, COMPARISON_CONDITION)) {
			ind += 1;
			String name = getContent(pn, src);
			if (ind == 1) {
				table.setTable_name(name);
			} else if (ind == 2){
				table.setTableAlias(name);
			} else {
				table.setTable_owner(table.getTable_name());
				table.setTable_name(table.getTableAlias());
				table.setTableAlias(name);
			}
		}
		return ind;
    }
    
    /**
     * Tags under a where_tags_clause_option are skipped, so only the table's own tags clause is
     * applied, through GQLProcessor.setSimpleClause.
     */
    static void processTableTagsClause(JDVElement el, List<LexerToken> src, ParseNode pn ) {
    	
		if (el != null && pn.contains(TABLE_TAGS_CLAUSE) && !hasParentWithTerm(pn, WHERE_TAGS_CLAUSE_OPTION)) {
			for (ParseNode n :pn.descendants()) {
				if (n.contains(JSON_OBJ_TAGS)) {
					String clause = getContent(n, src);
					if (clause != null) {
						GQLProcessor.setSimpleClause(el, clause);
					}
				}
			}
		}
    }
	
    static void processColumnTagsClause(JDVElement el, List<LexerToken> src, ParseNode pn ) {
    	
		if (el != null && pn.contains(COLUMN_TAGS_CLAUSE)) {
			// The loop stops at the first nested entry, so tags belonging to inner columns are not
			// applied to this one.
			for (ParseNode n: pn.descendants()) {
				if (n.contains(ENTRY)||n.contains(KEY_VALUE_CLAUSE)) {
					break;
				}
				if (n.contains(JSON_COL_TAGS)) {
					String clause = getContent(n, src);
					if (clause != null) {
						GQLProcessor.setSimpleClause(el, clause);
					}
				}
			}
		}
    }
	
    /**
     * Records the first SQL expression or JSON path found under a generated_value node, in the
     * order given by descendants(). A SQL expression is stored with type "sql" and the original
     * spacing; a path is stored as "path" with its single quotes removed.
     */
    static void processColumnGeneratedClause(JDVElement el, List<LexerToken> src, ParseNode pn, String statement, List<String> statementLines) {
		
    	if (el != null && pn.contains(GENERATED_VALUE)) {
			
			getSource(pn, src, statement);
    		boolean par = false;
			
			for (ParseNode n: pn.descendants()) {
				// Records that an opening parenthesis came before the expression, so a query block
				// that lost its parentheses can get them back.
				if (n.contains("'('")) {
					par = true;
				}
				if (n.contains(QUERY_BLOCK)||n.contains(COMPOUND_EXPRESSION)||n.contains(EXPR)){
					String clause = getSource(n, src, statement);
					if (clause != null) {
						if (n.contains(QUERY_BLOCK) && !clause.trim().startsWith("(") && par)
							clause = "(" + clause + ")";
						
						// Multi-line expressions are re-indented relative to where the generated
						// clause starts in the statement.
						clause = normalizeExpression(clause, pn, src, statementLines);						
						
						el.setGenerateType("sql");
						el.setGeneratedExpression(clause);
						break;
					}
				} else if (n.contains(JSON_BASIC_PATH_EXPRESSION)) {
					String clause = getSource(n, src, statement);
					if (clause != null) {
						el.setGenerateType("path");
						el.setGeneratedExpression(Quoting.removeSingleQuotes(clause));
						break;
					}
				}
			}
	    }    	
    }

    /**
     * A single-line expression is returned unchanged. For several lines, start is the offset of
     * the node's first token. Because each entry of lines ends with "\n", the running sum of
     * lengths gives the offset of each line.
     */
    static String normalizeExpression(String expr, ParseNode pn, List<LexerToken> src, List<String> lines) {
    	List<String> exprLlines = stringToList(expr);
		if (exprLlines.size() > 1) {
			
			int start = 0;
			int current = 0;
			start = src.get(pn.from).begin;					
			String res = "";
			
			for (String line : lines) {
				if (current + line.length() >= start) {
					// Example: the first line has 7 characters including "\n" and start is 10, so
					// posInLine is 10 - 7 + 1 = 4. Continuation lines with at least 4 leading
					// blanks lose their first 4 characters. Each rebuilt line keeps the "\n" that
					// stringToList appended.
					int posInLine = start - current + 1;//posInLine same for other lines in the expression
					
					if (posInLine > 0) {
						for (int i = 0; i < exprLlines.size(); i++) {
							String str = exprLlines.get(i);
							if (i > 0) {
								int strl = str.length();
								int strl2 = str.stripLeading().length();
								if ((strl - strl2) >= posInLine) {								
									str = str.substring(posInLine);
								}
							}
							res = res + str;
						}
					}
				}
				current = current + line.length();
			}
			return res;
		}
		return expr;
    }
    
    /**
     * Only the first top-level compound or comparison child becomes the table's condition. Its
     * text is copied from the statement with the original spacing.
     */
    static void processWhereClause(JDVElement el, List<LexerToken> src, ParseNode pn, String statement) {
		if (el != null && pn.contains(WHERE_CLAUSE)) {
			for (ParseNode n : pn.children()) {
				if (n.contains(COMPOUND_CONDITION)) {
					CompoundCondition comp = new CompoundCondition(n);
					String cont = getSource(n, src, statement);
					if (cont != null) {
						comp.setContent(cont);
					}
					el.setCondition(comp);
					processCompoundCondition(el, src, n, comp, statement);
					break;
				} else if (n.contains(COMPARISON_CONDITION)) {
					ComparisonCondition comp = new ComparisonCondition(n);
					String cont = getSource(n, src, statement);
					if (cont != null) {
						comp.setContent(cont);
					}
					el.setCondition(comp);
					processComparisonCondition(el, src, n, comp);
					break;
				}
			}
		}    	
    }
    
    /**
     * Fills comp.conditions from the children of pn. Each single-token child after a condition,
     * other than a parenthesis, is appended to that condition's compoundOperator. For "a = b AND c
     * = 1", the first comparison gets "AND" and the second gets none.
     */
    static void processCompoundCondition(JDVElement el, List<LexerToken> src, ParseNode pn, CompoundCondition comp, String statement) {
    	
		if (el != null && pn.contains(COMPOUND_CONDITION)) {
			Condition currentCondition = null;
			
			for (ParseNode n : pn.children()) {
				if (currentCondition == null) {
					currentCondition = createAndProcessComparisonCondition(el, src, n, comp, statement);
					if (currentCondition != null) {
						//do nothing
					} else {
						currentCondition = createAndProcessCompoundCondition(el, src, n, comp, statement);
					}
				} else {
					// Children that start before the current condition ends overlap it, and are
					// skipped.
					if (n.from >= currentCondition.to()) {//filter "and/or"
						Condition condition = createAndProcessComparisonCondition(el, src, n, comp, statement);
						if (condition != null) {
							//do nothing
						} else {
							condition = createAndProcessCompoundCondition(el, src, n, comp, statement);
						}
	
						if (condition != null) {
							currentCondition = condition;
						}
						// Operator tokens are concatenated with no separator between them.
						if (n.to - n.from == 1) {
							String cont = getContent(n, src);
							if (cont != null && !")".equals(cont) && !"(".equals(cont)) {
								if (currentCondition.compoundOperator == null) {
									currentCondition.compoundOperator = cont;
								} else {
									currentCondition.compoundOperator += cont;
								}
							}
						}
					}
				}
			}
		}    	
    }
    
	/**
	 * Adds a nested compound to the parent's list and fills it recursively. Returns null when pn
	 * is not a compound condition, so the caller can try the other kind.
	 */
	static CompoundCondition createAndProcessCompoundCondition(JDVElement el, List<LexerToken> src, ParseNode pn,
			CompoundCondition comp, String statement) {
		if (el != null && pn.contains(COMPOUND_CONDITION)) {
			String cont = getSource(pn, src, statement);
			CompoundCondition condition = new CompoundCondition(pn);
			comp.conditions.add(condition);
			
			if (cont != null) {
				condition.setContent(cont);
			}
			processCompoundCondition(el, src, pn, condition, statement);
			return condition;
		}
		return null;
	}

	/**
	 * Returns null when pn is not a comparison, which lets processCompoundCondition fall back to a
	 * compound.
	 */
	static ComparisonCondition createAndProcessComparisonCondition(JDVElement el, List<LexerToken> src, ParseNode pn,
			CompoundCondition comp, String statement) {
		if (el != null && pn.contains(COMPARISON_CONDITION)) {
			String cont = getSource(pn, src, statement);
			ComparisonCondition condition = new ComparisonCondition(pn);
			comp.conditions.add(condition);
			
			if (cont != null) {
				condition.setContent(cont);
			}				
			processComparisonCondition(el, src, pn, condition);
			return condition;
		}	
		return null;
	}
	
	/**
	 * Reads alias.column pairs on both sides, and the operator, from a comparison. Identifiers
	 * seen before any column node, and those after the second column, go to the right side.
	 */
	static void processComparisonCondition(JDVElement el, List<LexerToken> src, ParseNode pn, ComparisonCondition comp) {
		if (el != null && pn.contains(COMPARISON_CONDITION)) {
			int colNum = 0;
			int colEnd = 999999;
			
			for (ParseNode n :pn.descendants()) {
				if (n.contains(COLUMN)) {
					colNum += 1;
					colEnd = n.to;
				} else if (n.contains(IDENTIFIER)) {
					String cont = getContent(n, src);
					if (n.contains(TABLE)) {
						// Example "e.dept_id = d.id": the first column gives leftAlias e and
						// leftColumn dept_id, and the second gives rightAlias d and rightColumn
						// id.
						if (colNum == 1) {
							comp.leftAlias = cont;
						} else {
							comp.rightAlias = cont;
						}
					} else {
						if (colNum == 1) {
							comp.leftColumn = cont;
						} else {
							comp.rightColumn = cont;
						}
					}
				}
				// Single tokens after the last column seen, and outside any expr below pn, form
				// the operator; in the example that is "=". Tokens inside a column end before
				// colEnd, so they are excluded.
				if (n.from >= colEnd && n.to - n.from == 1 && !n.contains(EXPR) && !hasParentWithTerm(n, EXPR, pn)) { 
					String cont = getContent(n, src);
					comp.comparisonOperator += cont;
				}
			}			
		}		
	}
	
	/**
	 * Marks the column as flex. The token two positions after 'FLEX' is stored, in upper case, as
	 * the conflict resolution, and KEEP is widened to KEEP_NESTED.
	 */
	static void processFlexColumn(JDVElement el, List<LexerToken> src, ParseNode pn) {
		if (el != null && pn.contains("'FLEX'") && hasParentWithTerm(pn, FLEX_COLUMN)) {
			el.setIs_flex_col(TRUE);
			ParseNode flex = getParentWithTerm(pn, FLEX_COLUMN);
			ParseNode descrim = flex.locate(pn.from + 2, pn.from + 3);
			if (descrim != null) {
				String cont = getContent(descrim, src);
				if (cont != null) {
					cont = cont.toUpperCase(Locale.ROOT);
					if (KEEP.equals(cont)) {
						cont = KEEP_NESTED;
					}
					el.setConflictResolutionOnFlex(cont);
				}
			}
		}
	}
	
	/**
	 * Walks up from an entry node to the nearest enclosing entry and returns its JSON key name. It
	 * returns null at a subquery boundary, or when the enclosing entry has no element in the map.
	 */
	static String getNestedKey(ParseNode pn, Map<String, JDVElement> elementsMap) {
		ParseNode parent = pn.parent();
		
		if (parent != null) {
			if (parent.contains(DUALITY_SUBQUERY)||parent.contains(SCALAR_SUBQUERY_EXPRESSION)||parent.contains(QUERY_BLOCK)||parent.contains(SUBQUERY)) {
				return null;
			} else if (parent.contains(ENTRY)||parent.contains(KEY_VALUE_CLAUSE)) {
				JDVElement el = elementsMap.get(parent.toString());
				if (el != null)
					return el.getJson_key_name();
			} else {
				return getNestedKey(parent, elementsMap);
			}
		}
		return null;
	}
	
	/**
	 * A node can carry several labels; an entry that is also a subquery is handled as a table, not
	 * as a column.
	 */
	static boolean isRealEntry(ParseNode pn) {
		if (pn.contains(ENTRY)||pn.contains(KEY_VALUE_CLAUSE)) {
			if (pn.contains(DUALITY_SUBQUERY)||pn.contains(SCALAR_SUBQUERY_EXPRESSION)||pn.contains(QUERY_BLOCK)||pn.contains(SUBQUERY)) {
				return false;
			}			
		} else {
			return false;
		}
		return true;
	}
	
	static JDVElement createTable(ParseNode pn) {
		JDVElement el = new JDVElement();
		el.setObjectType(OBJECT_TYPE_TABLE);
		el.setParseFrom(pn.from);
		el.setParseTo(pn.to);
		return el;
	}	
	
	static JDVElement createColumn(ParseNode pn) {
		JDVElement el = new JDVElement();
		el.setObjectType(OBJECT_TYPE_COLUMN);
		el.setParseFrom(pn.from);
		el.setParseTo(pn.to);
		return el;
	}	
	
    /**
     * remove intermediate columns
     * @param root
     */
	static void removeIntermediateColumns(JDVElement root) {
		
		// Iterates over a copy so that columns can be removed from the live list during the loop.
		// Columns without a name that are not generated were only wrappers and are dropped,
		// recursing into child tables.
		ArrayList<JDVElement> source = new ArrayList<JDVElement> (root.getElements());
		for (JDVElement el : source) {
			if (el.isTable()) {
				removeIntermediateColumns(el);
			} else if (el.isColumn() && el.getColumn_name() == null && !el.isGenerated()) {
				root.getElements().remove(el);
			}
		}
	}

	static Map<String, JDVElement> getAliasesMap(JDVElement root){
		Map<String, JDVElement> map = new HashMap<>();
		addToAliasesMap(root, map);
		return map;
	}

	/**
	 * Depth-first; if two tables share an alias, the one visited later replaces the earlier one in
	 * the map.
	 */
	static void addToAliasesMap(JDVElement table, Map<String, JDVElement> map){
		if (table.isTable()) {
			String alias = table.getTableAlias();
			if (alias != null && !alias.isEmpty())
				map.put(alias, table);
			
			for (JDVElement el : table.getElements()) {
				if (el.isTable()) {
					addToAliasesMap(el, map);
				}				
			}			
		}
	}

	/**
	 * get table joins and filters
	 * @param table
	 * @param map
	 */
	static void processJoinsAndFilters(JDVElement table, Map<String, JDVElement> map) {
		
		if (table.isTable()) {
			// A child table's condition is flattened, its join predicates become foreign-key
			// columns, and the rest becomes its filter.
			if (!table.isRootTable()) {
				Condition cond = table.getCondition();
				if (cond != null) {
					cond.removeEmptyCompoundConditions();
					processJoins(table, map, cond);
					String filter = cond.getfilter();
					if (filter != null && !filter.isEmpty()) {
						table.setTableFilter(filter);
					}
				}
			} else if (table.getTableFilter() == null) {
				Condition cond = table.getCondition();
				if (cond != null) {
					cond.removeEmptyCompoundConditions();
					String filter = cond.getfilter();
					if (filter != null && !filter.isEmpty()) {
						table.setTableFilter(filter);
					}
				}			
			}
			
			for (JDVElement el : table.getElements()) {
				if (el.isTable()) {
					processJoinsAndFilters(el, map);
				}				
			}
		}
	}

	static void processJoins(JDVElement table, Map<String, JDVElement> map, Condition condition) {

		for (Condition cond : condition.getJoinConditions()) {
			processJoin(table, map, cond);
		}
	}

	/**
	 * Works out which side of the join refers to this table by its alias, and looks up the other
	 * side in the alias map. Nothing changes when neither alias matches or a column is missing.
	 */
	static void processJoin(JDVElement table, Map<String, JDVElement> map, Condition cond) {
		String alias = table.getTableAlias();
		String tabCol = null;
		String joinCol = null;
		JDVElement joinTable = null;
		if (alias != null) {
			if (alias.equals(cond.leftAlias)) {
				joinTable = map.get(cond.rightAlias);
				if (joinTable != null) {
					tabCol = cond.leftColumn;
					joinCol = cond.rightColumn;
				}
			} else if (alias.equals(cond.rightAlias)) {
				joinTable = map.get(cond.leftAlias);
				if (joinTable != null) {
					tabCol = cond.rightColumn;
					joinCol = cond.leftColumn;
				}
			}
			if (joinTable != null && joinCol != null && tabCol != null) {
				
				// A NESTED child stores its own join column in fkColumns and numbers the matching
				// column of the other table. Any other relationship stores the other table's
				// column in other_FkColumns and numbers its own column.
				if (NESTED.equalsIgnoreCase(table.getRelationship())) {
					String fkCols = table.getFkColumns();
					if (fkCols != null && !fkCols.isEmpty()) {
						
						// The new position is the comma count plus 2. For example, "a,b" has one
						// comma, so the appended column is number 3.
						long count = fkCols.chars().filter(ch -> ch == ',').count() + 2;
						table.setFkColumns(fkCols + "," + tabCol);
						JDVElement col = joinTable.getColumnElementByName(joinCol);
						if (col != null) {
							col.setPrimary_key_pos(String.valueOf(count));
						}
					} else {
						table.setFkColumns(tabCol);
						JDVElement col = joinTable.getColumnElementByName(joinCol);
						if (col != null) {
							col.setPrimary_key_pos("1");
						}
					}
				} else {
					String fkCols = table.getOther_FkColumns();
					if (fkCols != null && !fkCols.isEmpty()) {
						
						long count = fkCols.chars().filter(ch -> ch == ',').count() + 2;
						table.setOther_FkColumns(fkCols + "," + joinCol);
						JDVElement col = table.getColumnElementByName(tabCol);
						if (col != null) {
							col.setPrimary_key_pos(String.valueOf(count));
						}
					} else {
						table.setOther_FkColumns(joinCol);
						JDVElement col = table.getColumnElementByName(tabCol);
						if (col != null) {
							col.setPrimary_key_pos("1");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Root columns whose JSON alias or nested key is _id get key positions 1, 2, ... in element
	 * order.
	 */
	static void setPKColumnsForRoot(JDVElement root) {
		
		ArrayList<JDVElement> source = new ArrayList<JDVElement> (root.getElements());
		int ind = 1;
		String pkColumns = "";
		for (JDVElement el : source) {
			if (el.isColumn() && (_ID.equals(el.getJsonAlias()) || _ID.equals(el.getNestedKey()))) {
				el.setPrimary_key_pos(String.valueOf(ind));
				if (ind > 1) {
					pkColumns = pkColumns + "," + el.getColumn_name();
				} else {
					pkColumns = el.getColumn_name();
				}
				ind += 1;
			}
		}
	}	
	
	/**
	 * Moves the children of el into parent's list at el's position, tagging each with el's JSON
	 * key. Going backwards while inserting at the same index keeps their order: [a, b] ends up as
	 * a, b, then el.
	 */
	static void changeNested(JDVElement parent, JDVElement el) {
		
		List<JDVElement> list = parent.getElements();
		int ind = list.indexOf(el);
		String nested_key = el.getJson_key_name();
		
		for (int i = el.getElements().size() - 1; i >= 0; i--) {
			
			JDVElement column = el.getElements().get(i);
			column.setNestedKey(nested_key);
			list.add(ind, column);
		}
	}
	
	/**
	 * True when a direct child of the node is a scalar or duality subquery.
	 */
	static boolean isTableField(ParseNode pn) {
		
		for (ParseNode n : pn.children()) {
			if (n.contains(SCALAR_SUBQUERY_EXPRESSION)||n.contains(DUALITY_SUBQUERY)) {
				return true;
			}
		}
		return false;
	}	
	
	static void processAlias(JDVElement el, List<LexerToken> src, ParseNode pn) {
		if (el == null) {
			return;
		}

		// The check stops at pn's direct parent, so only a string literal that sits directly in a
		// key_value_clause names the JSON key.
		if (pn.contains(STRING_LITERAL) && hasParentWithTerm(pn, KEY_VALUE_CLAUSE, pn.parent())) {
			String name = getContent(pn, src);
			if (name != null) {
				el.setJson_key_name(Quoting.removeSingleQuotes(name));
			}
		} 		
    }
	
	static void processHidden(JDVElement el, ParseNode pn) {
		if (el == null) {
			return;
		}

		if (pn.contains(HIDDEN_CLAUSE)) {
			el.setHidden(TRUE);
		}
    }
	
	static void processColumnName(JDVElement el, List<LexerToken> src, ParseNode pn) {
		if (el == null) {
			return;
		}

		// In a column reference, the first identifier sets the column's table alias and each later
		// one sets the column name; "e.name" gives alias e and name name.
		if (isEntryColumn(pn)) {
			int ind = 0;
			for (ParseNode n : pn.descendants()) {
				if (n.contains(IDENTIFIER)) {
					ind += 1;
					String name = getContent(n, src);
					if (ind == 1) {
						el.setTableAlias(name);
					} else {
						el.setColumn_name(name);
					}
				}
			}
		} 
    }

	static boolean isEntryColumn(ParseNode pn) {
		// A JSON column reference passes on its own. A plain column must not contain 'JSON', must
		// not be inside a comparison, and must be inside an entry.
		if ((pn.contains(JSON_COLUMN_REF)||(pn.contains(COLUMN) && !pn.contains("'JSON'") && !hasParentWithTerm(pn, COMPARISON_CONDITION)) && hasParentWithTerm(pn, ENTRY))) {
			return true;
		}
		return false;
	}
	
	static boolean hasParentWithTerm(ParseNode pn, String term) {
		ParseNode parent = pn.parent();
		if (parent != null) {
			if (parent.contains(term)) {
				return true;
			}
			return hasParentWithTerm(parent, term);
		}
		return false;
	}

	/**
	 * Like the two-argument form, but the search stops after testing topParent.
	 */
	static boolean hasParentWithTerm(ParseNode pn, String term, ParseNode topParent) {
		ParseNode parent = pn.parent();
		if (parent != null) {
			if (parent.contains(term)){
				return true;
			}
			if (parent == topParent) {
				return false;
			}
			return hasParentWithTerm(parent, term, topParent);
		}
		return false;
	}
	
	static ParseNode getParentWithTerm(ParseNode pn, String term) {
		ParseNode parent = pn.parent();
		if (parent != null) {
			if (parent.contains(term)) {
				return parent;
			}
			return getParentWithTerm(parent, term);
		}
		return null;
	}

	
    /**
     * Input containing "SELECT " in any case is parsed with the SQL grammar, and anything else
     * with the GraphQL parser.
     */
    public static ParseNode parseInput(String input) throws IOException {
    	
		Earley earley = null;
		if (input.toUpperCase(Locale.ROOT).indexOf("SELECT ") > -1) {
			earley = SqlEarley.getInstance();
		} else {
			earley = GQLParser.getInstance();
		}
        List<LexerToken> src = Lexer.parse(input);
        Matrix matrix = new Matrix(earley);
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
    
    static void printNode(ParseNode n, List<LexerToken> src ) {
    	String desc = n.toString();
    	String cont = getContent(n, src);

    	desc += "";
    	if (n.contains(IDENTIFIER)) {
    		desc = desc + " - " + cont;
    	}
		System.out.print("\n" + desc);
    }
    
    /**
     * Joins the token texts with no spaces between them, so "hr . emp" becomes "hr.emp". If the
     * tokens do not match the tree, a message is printed and the text gathered so far is returned.
     */
    public static String getContent(ParseNode pn, List<LexerToken> src) {
    	
    	StringBuilder sb = new StringBuilder();
    	try {
	    	if (pn.to - pn.from == 1) {
	    		return src.get(pn.from).content;
	    	} else {
	    		for (int i = pn.from; i < pn.to; i++) {
	    			sb.append(""+src.get(i).content);
	    		}
	    	}
    	} catch (IndexOutOfBoundsException e) {
    		System.err.println("src out of sync with parse tree?");
    	}
		
		return sb.toString();   	
    }

    /**
     * One predicate of a WHERE condition. A comparison keeps its aliases, columns and operator,
     * and compoundOperator holds the AND/OR text that followed it.
     */
    public static class Condition {
    	
    	String content = null;
    	String compoundOperator = null;// maybe enum
    	/**
    	 * Starts empty because processComparisonCondition appends operator tokens with +=.
    	 */
    	String comparisonOperator = "";
    	ParseNode parseNode;
    	String leftAlias = null;
    	String rightAlias = null;
    	String leftColumn = null;
    	String rightColumn = null;
    	
    	public Condition(ParseNode pn) {
    		parseNode = pn;
    	}
    	
    	public void setContent(String content) {
    		this.content = content;
    	}
    	
    	public String getContent() {
    		return content;
    	}
    	
    	/**
    	 * A join is a plain comparison with an alias and a column on each side, two aliases that
    	 * differ ignoring case, and the operator exactly "=".
    	 */
    	public boolean isJoinCondition() {
    		if (!isCompound() && leftAlias != null && rightAlias != null && leftColumn != null && rightColumn != null &&
    				!leftAlias.equalsIgnoreCase(rightAlias)) {
    			return comparisonOperator != null && "=".equals(comparisonOperator);
    		}
    		return false;
    	}
    	
    	boolean isCompound() {
    		return false;
    	}
    	
    	public int to() {
    		if (parseNode != null) {
    			return parseNode.to;
    		}
    		return 0;
    	}

    	/**
    	 * A plain comparison has no nesting to flatten.
    	 */
    	public void removeEmptyCompoundConditions() {}
    	
    	public List<Condition> getJoinConditions() {
    		if (isJoinCondition()) {
    			ArrayList<Condition> list = new ArrayList<>();
    			list.add(this);
    			return list;
    		}
    		return Collections.emptyList();
    	}
    	
    	public String getfilter() {
    		if (!isJoinCondition()) {
    			return content;
    		}
    		return null;
    	}
    }
    
    static class ComparisonCondition extends Condition {
		ComparisonCondition(ParseNode pn) {
			super(pn);
			
		}
    }
    
    /**
     * A bracketed or AND/OR group; conditions holds its parts in source order.
     */
    static class CompoundCondition extends Condition {
    	List<Condition> conditions = new ArrayList<>();
    	
		CompoundCondition(ParseNode pn) {
			super(pn);
		}
    	
		public boolean isCompound() {
			return true;
		}
		
		/**
		 * A list whose only element is another compound is replaced by that compound's parts,
		 * repeatedly. For example, ((a AND b)) becomes [a, b].
		 */
		List<Condition> removeEmptyCompoundConditions(List<Condition> inputConditions){
			
			if (inputConditions.size() > 1) {
				return inputConditions;
			}
			Condition cond = inputConditions.get(0);
			if (!cond.isCompound()) {
				return inputConditions;
			}
			CompoundCondition comp = (CompoundCondition)cond;
			
			return comp.removeEmptyCompoundConditions(comp.conditions);
		}

    	public void removeEmptyCompoundConditions() {
    		
    		conditions = removeEmptyCompoundConditions(conditions);
    	}
    	
    	public List<Condition> getJoinConditions() {
    		
    		if (conditions.size() > 0) {
    			List<Condition> list = new ArrayList<>();
    			for (Condition cond : conditions) {
    				if (cond.isJoinCondition()) {
    					list.add(cond);
    				} else if (cond.isCompound()) {
    					list.addAll(cond.getJoinConditions());
    				}
    			}
    			return list;
       		}
    		return Collections.emptyList();
    	}
    	
       	/**
       	 * Rebuilds the filter text without join predicates. Each kept part is joined with the
       	 * operator stored on the previously kept condition, or with a space if there is none. A
       	 * nested compound that contains joins adds its own filter, if any, the same way.
       	 */
       	public String getfilter() {
       		
       		String res = "";
       		Condition last = null;
       		// Example: for "e.d = d.id AND e.sal > 10 AND e.x = 1", the join is skipped, so e.sal
       		// > 10 starts the result. e.x = 1 is then joined with the AND stored on that
       		// condition, giving "e.sal > 10 AND e.x = 1".
       		for (Condition cond : conditions) {
       			String join = null;
       			if (last != null) {
       				join = last.compoundOperator; 
       			}
       			if (cond.isCompound()) {
       				if (cond.getJoinConditions().size() == 0) {
       					if (res.isEmpty()) {
       						res = cond.getContent();
       					} else {
       						res = res + (join != null?" " + join +" ":" ") + cond.getContent();
       					}
       					last = cond;
       				} else {
       					String sub = cond.getfilter();
       					if (!sub.isEmpty()) {
       						res = res.isEmpty() ? sub : res + (join != null?" " + join +" ":" ") + sub;
       						last = cond;
       					}
       				}
       			} else if (!cond.isJoinCondition()) {
       				if (res.isEmpty()) {
       					res = cond.getContent();
       				} else {
       					res = res + (join != null?" " + join +" ":" ") + cond.getContent();
       				}
       				last = cond;
       			}
       		}
       		return res;
       	}
    }

	/**
	 * Unlike getContent, this returns the exact statement text from the first token's begin offset
	 * to the last token's end offset, keeping the original spacing.
	 */
	private static String getSource(ParseNode pn, List<LexerToken> src, String statement) {
    	int start = 0;
    	int end = 1;
    	
		start = src.get(pn.from).begin;
		end = src.get(pn.to - 1).end;
		
		return statement.substring(start, end);
	}
     
    /**
     * Prints the GraphQL form of a duality view: the arguments are the file of its SQL definition
     * (the CREATE statement or its query) and the view's name.
     */
    public static void main(String[] args) throws IOException {
        JDVView view = new JDVView();
        view.setProperty("VIEW_NAME", args[1]);
        view.propsToVars();
        // The owner is null, so the synthetic header uses the name as given.
        view.setDefinition(getDVRootDefinition(Files.readString(Path.of(args[0])), null, args[1]));
        System.out.println(GqlGenerator.getViewDefinition(view, false, false));
    }
   
    //utils
    public static String cleanString(String input) {
        // Tabs become four spaces and CRLF becomes LF, so character offsets and line lengths agree
        // across the lexer and stringToList.
        return input.replace("\t", "    ").replaceAll("\r?\n", "\n");
    }
    
    /**
     * Each line gets a trailing "\n", so summing the lengths gives offsets into the text; trailing
     * empty lines are dropped by split.
     */
    public static List<String> stringToList(String input) {
    	String temp = cleanString(input);
    	String[] parts = temp.split("\\n");
    	List<String> list = new ArrayList<>(parts.length);
    	for (String s : parts) {
    		list.add(s + "\n");
    	}
 	
    	return list;
    }
 
    /**
     * Prefixes every line with indent spaces; a count of zero or less leaves the lines unchanged.
     */
    public static String indentString(String input, int indent) {
        String pref = "";
        String res = "";
    	for (int i = 0; i < indent; i++) {
    		pref = pref + " ";
    	}
     	for (String s : stringToList(input)) {
        	res = res + pref + s;
    	}
    	return res;
    }
}
