package oracle.dbtools.jdv.ddl;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.crest.model.scheduling.JSONToPropertiesObject;
import oracle.dbtools.jdv.model.JDVConstants;
import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.jdv.model.JDVView;
import oracle.dbtools.mle_js.ExpNode;

public class GqlGenerator implements JDVConstants {
	
	public static String getGQLQuery(String json, boolean includeSchema, boolean queryOnly) {
		JDVView view = getView(json);
		return getGQLQuery(view, includeSchema, queryOnly);
	}
	
	public static String getGQLQuery(JDVView view, boolean includeSchema, boolean queryOnly) {
		ExpNode.StringAdd res = new ExpNode.StringAdd();
		addTable(view.getDefinition(), 0, res, includeSchema, queryOnly);
		return res.toString();
	}
	
	
	public static String getGQLQueryOnRoot(JDVElement definition, boolean includeSchema, boolean queryOnly) {
		ExpNode.StringAdd res = new ExpNode.StringAdd();
		addTable(definition, 0, res, includeSchema, queryOnly);
		return res.toString();
	}
	
	public static String getViewDefinition(String json, boolean update, boolean includeSchema) {
		return getViewDefinition(json, update, includeSchema, false, false);
	}
	
	public static String getViewDefinition(String json, boolean update, boolean includeSchema, boolean queryOnly, boolean checkMixedCase) {
		JDVView view = getView(json);
		return getViewDefinition(view, update, includeSchema, queryOnly, checkMixedCase);
	}
		
	public static String getViewDefinition(JDVView view, boolean update, boolean includeSchema) {
			return getViewDefinition(view, update, includeSchema, false, false);
		}
		

	public static String getViewDefinition(JDVView view, boolean update, boolean includeSchema, boolean queryOnly, boolean checkMixedCase) {
		
		view.applyViewOwnerToTables();
		
		if (!queryOnly) {
			return getCreatePart(view, update, includeSchema, checkMixedCase) + "\n" +
				getGQLQuery(view, includeSchema, queryOnly) + "\n;" +
				(view.hasCommentInRdbmsDefined() ? "\n\n" + SqlGenerator.getCommentDDL(view, checkMixedCase) : "");  
		}
		
		return "SELECT * from GRAPHQL('" + getGQLQuery(view, includeSchema, queryOnly) + "')\n;";
	}
	
		

	private static String getCreatePart(JDVView view, boolean update, boolean includeSchema, boolean checkMixedCase) {
		String res = "CREATE";
		if (update) {
			res += " " + "OR REPLACE";
		}
		res += " " + "FORCE";
		if (getBoolean(view.getEditionable(), true)) {
			res += " " + "EDITIONABLE";
		} else {
			res += " " + "NONEDITIONABLE";
		}
		res += " " + "JSON RELATIONAL DUALITY VIEW" + " ";
		
		if (includeSchema) {
			if(view.getView_owner() != null) {
				res += getName(view.getView_owner()) + ".";
			}
		}
		res += getName(view.getView_name(), checkMixedCase);
		res += "\n AS ";
		
		return res;
	}


	private static void addTable(JDVElement table, int position, ExpNode.StringAdd res, boolean includeSchema, boolean queryOnly) {
		String tableName = table.getName();
		String key = getKey(table.getJson_key_name());

		boolean addSchema = includeSchema || 
				(table.getTable_owner() != null && !table.getTable_owner().equals(table.getView_owner()));
		
		boolean unnested = getBoolean(table.getUnnested(), false);

		String tableDDLName = getTable_DDL_Name(table, addSchema);
		if (!unnested) {
			if ((key != null) && (!key.isEmpty())) {
				res.addTabs(key, position);
				res.addText(tableDDLName);
			} else {
				res.addTabs(tableDDLName, position);
			}
		} else {
			res.addTabs(getName(tableName), position);
			res.addText(" " + "@" + "unnest");
		}
		
		if (!queryOnly) {
			if (table.isCheckSet() && !getBoolean(table.getCheck(), true)) {
				res.addText(" @" + "nocheck");
			}
			if (table.isInsertSet() && getBoolean(table.getAllow_insert(), false)) {
				res.addText(" @" + "insert");
			}
			if (table.isUpdateSet() && getBoolean(table.getAllow_update(), false)) {
				res.addText(" @" + "update");
			}
			if (table.isDeleteSet() && getBoolean(table.getAllow_delete(), false)) {
				res.addText(" @" + "delete");
			}
		}
		
		
		String filter = table.getTableFilter();
		if (filter != null) {
			if (!table.isGqlTablefilter()) {
				filter = removeDoubleQuotes(filter);
			}
			if (queryOnly) {
				filter = replaceSingleQuote(filter);
			}
		}
		if (filter != null && !filter.isEmpty()) {
			// @where (sql: "...")
			res.addNL_Tabs("@" + "where" + " (sql: \"" + filter + "\")", position + 1);
		}

		if (table.getFkColumns() != null) {
			// @link (to : [fkcolumn])
			 if (unnested && table.isOneToOneCardinality()) {
				 // do nothing
			 } else {
				 res.addNL_Tabs(" @" + "link" + " (" + "to : " + "[" + table.getFkColumns() + "]" + ")", position + 2);
			 }
		} else if (table.getOther_FkColumns() != null) {
			res.addNL_Tabs(" @" + "link" + " (" + "from : " + "[" + table.getOther_FkColumns() + "]" + ")", position + 2);
		}
		
		res.addText(" {");
		addElements(table, getName(tableName), table.getElements(), position, res, includeSchema, queryOnly);
		res.addNL_Tabs("}", position);
		
	}

	public static String replaceSingleQuote(String input) {

		return input.replaceAll("\\'", "\\'\\'");
	}

	public static String removeDoubleQuotes(String input) {
		String ch = "\"";
		String res = input;
		while (res.indexOf('"') > -1) {
			res = res.replace(ch, "");
		}
		return res;
	}
	
	static String shiftWithoutFirstLine(String expr, int pos) {
		List<String> exprLlines = SQLProcessor.stringToList(expr);
		String res;
		if (exprLlines.size() > 1) {  // multiline
			res = exprLlines.get(0);
			String res2 = "";
			for (int i = 1; i < exprLlines.size(); i++) {
				res2 += exprLlines.get(i);
			}
			res += SQLProcessor.indentString(res2, pos);
			return res;
		} 
		return expr;
				
	}

	private static void addColumn(JDVElement element, int position, ExpNode.StringAdd res, JDVElement table, boolean queryOnly) {
		
		boolean tableCheck = getBoolean(table.getCheck(), true);
		boolean tableUpdate = getBoolean(table.getAllow_update(), false);
		
		String key = getKey(element.getJson_key_name());
		if ((key != null) && (!key.isEmpty()) && !element.isFlexColumn() && !element.isGenerated()) {
			res.addTabs(key, position);
			res.addText(getName(element.getColumn_name()));
		} else if (element.isGenerated()) {
			key = getName(element.getJson_keyOrColumn_name());
			res.addTabs(key, position);
		} else {
			res.addTabs(getName(element.getColumn_name()), position);
		}
		
		if (element.isGenerated()) {
			// @generated (type : "expression"), skipped for directives
			String type = element.getGenerateType();
			String expr = element.getGeneratedExpression();

			String gen = " " + "@generated" + " ";

			if (type != null && !type.isEmpty() && !type.equalsIgnoreCase("directive") && (expr != null) && !expr.isEmpty()) {
				gen = gen + "(" + type.toLowerCase(Locale.ROOT) + " " + ":" + " " + "\"" + 
						shiftWithoutFirstLine(expr, (position * 4) + key.length() + 20).stripTrailing()  + "\"" + ")";
				res.addText(gen);
			}
		}
		
		String withClause = "";
		if (!queryOnly && !element.isGenerated()) {
			String check = element.getCheck();
			if (check != null) {
				if ("false".equalsIgnoreCase(check)) {
					if (tableCheck) {
						withClause = " " + "@" + "nocheck";
					}
				} else if (!tableCheck) {
					withClause = " " + "@" + "check";
				}
			}
		
			String update = element.getAllow_update();
			if (update != null) {
				if ("false".equalsIgnoreCase(update)) {
					if (tableUpdate) {
						withClause += " " + "@" + "noupdate";
					}
				} else if (!tableUpdate){
					withClause += " " + "@" + "update";
				}
			}
		}
		
		if (getBoolean(element.getIs_flex_col(), false)) {
			withClause += " " + "@" + "flex" + " " + getFlexConflictResolution(element);
		} else if (getBoolean(element.getHidden(), false)) {
			withClause += " " + "@" + "hidden" + " ";
		}
		if (!withClause.isEmpty()){
			res.addText(withClause);
		}
	}

	private static Set<String> conflicts = new HashSet<String>();

	static {
		conflicts.add("KEEP_NESTED");
		conflicts.add("IGNORE");
		conflicts.add("ARRAY");
		conflicts.add("ERROR");
	}
	
	private static String getFlexConflictResolution(JDVElement element) {
		/* ARRAY, IGNORE, KEEP_NESTED, ERROR */
		if (getBoolean(element.getIs_flex_col(), false)) {
			String choice = element.getConflictResolutionOnFlex();
			if (choice != null) {
				choice = choice.toUpperCase(Locale.ROOT);
			}
			if (conflicts.contains(choice)) {
				return "(conflict: " + choice + ")";
			}
		}
		return "";
	}

	private static void addElements(JDVElement table, String tableName, List<JDVElement> list, int position,
			ExpNode.StringAdd res, boolean includeSchema, boolean queryOnly) {
		Set<String> addedNested = new HashSet<String>();
		Map<String, List<JDVElement>> nested = createNestingMap(list);
		for (JDVElement el : list) {
			if (!el.isTable()) {
				if (el.getNestedKey() == null || el.getNestedKey().isEmpty()) {
					res.addNL();
					addColumn(el, position + 1, res, table, queryOnly);
				} else {
					if (!addedNested.contains(el.getJson_key_name())) {
						addNestedColumns(tableName, el.getNestedKey(), nested, addedNested, position + 1, res, table, queryOnly);
						addedNested.add(el.getJson_key_name());
					}
				}
			} else {
				res.addNL();
				addTable(el, position + 1, res, includeSchema, queryOnly);
			}
		}
	}

	private static void addNestedColumns(String tableName, String nestedKey, Map<String, List<JDVElement>> nested,
			Set<String> addedNested, int position, ExpNode.StringAdd res, JDVElement table, boolean queryOnly) {
		// nestedKey : tableName @nest { columns }
		String key = getKey(nestedKey);
		List<JDVElement> list = nested.get(nestedKey);
		if (key != null && !key.isEmpty()) {
			if ((list != null) && (list.size() > 0)) {
				res.addNL_Tabs(key, position);
				res.addText(tableName).addText(" @" + "nest" + " {");
				for (JDVElement el : list) {
					res.addNL();
					addColumn(el, position + 1, res, table, queryOnly);
					addedNested.add(el.getJson_key_name());
				}
				res.addNL_Tabs("}", position);
			}
		}
	}

	private static Map<String, List<JDVElement>> createNestingMap(List<JDVElement> list) {
		Map<String, List<JDVElement>> map = new HashMap<String, List<JDVElement>>();
		for (JDVElement el : list) {
			if (el.getNestedKey() != null && !el.getNestedKey().isEmpty()) {
				List<JDVElement> nested = map.get(el.getNestedKey());
				if (nested == null) {
					nested = new ArrayList<JDVElement>();
					map.put(el.getNestedKey(), nested);
				}
				nested.add(el);
			}
		}
		return map;
	}

	private static boolean getBoolean(String value, boolean defValue) {
		if (value == null) {
			return defValue;
		}
		return "true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value);
	}

	private static String getName(String name) {
		 return getName(name, false);
	}

	private static String getName(String name, boolean checkMixedCase) {
		if (Quoting.isValidIdentifier(name)) {
			 if (checkMixedCase && Quoting.isMixedCase(name)) {
				 if (!Quoting.isQuoted(name)) {
					return "\"" + name + "\"";
				}
			 } else {
				 if (Quoting.isQuoted(name)) {
					return name;
				 } else {
						return name.toLowerCase(Locale.ROOT);
				 }
			 } 
		}
		if (Quoting.isQuoted(name)) {
			return name;
		} else {
			return "\"" + name + "\"";
		}
	}
	
	private static String getKey(String key) {
		if ((key != null) && (!key.isEmpty())) {
			return key + " " + ":" + " ";
		} else {
			return "";
		}
	}
	
	public static String getTable_DDL_Name(JDVElement table, boolean includeSchema) {
		if (includeSchema) {
			String longName = "";
			if (table.getTable_owner() !=null) {
				longName = getName(table.getTable_owner()) + ".";  
			}
			longName += getName(table.getTable_name());
			return longName;
		} else {
			return getName(table.getTable_name());
		}
	}

	public static JsonObject getJSON(String json) {
		InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));

		return Json.createReader(stream).readObject();
	}


	public static JDVView getView(String json) {
		JDVView view = new JDVView();
		JSONToPropertiesObject transformer = new JSONToPropertiesObject();
		transformer.transformToObject(view, json);
		return view;
	}
	


}
