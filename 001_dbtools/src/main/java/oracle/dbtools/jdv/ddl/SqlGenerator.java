/*
 * Builds the SQL text for a JSON relational duality view from a JDVView model, which is either
 * parsed from a JSON string or passed in directly. getViewDefinition joins a CREATE header, the
 * query and an optional COMMENT ON TABLE statement. getSqlQuery first assigns table ids, then
 * walks the table tree to map each id to an alias, then calls addTable, which recurses through
 * addElements, addColumn and addNestedColumns. Each of these appends to one shared
 * ExpNode.StringAdd buffer, and the position argument sets the indent level. The alias map must be
 * built after the ids are assigned, because every alias lookup is keyed by table id.
 */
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

import oracle.dbtools.common.utils.StringUtils;
import oracle.dbtools.crest.model.scheduling.JSONToPropertiesObject;
import oracle.dbtools.jdv.model.JDVConstants;
import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.jdv.model.JDVView;
import oracle.dbtools.mle_js.ExpNode;

public class SqlGenerator implements JDVConstants {

    /**
     * Suffix added after a WHERE clause that carries a table filter, unless only the query is
     * requested.
     */
    private static String WITH_CHECK_OPTION = " WITH CHECK OPTION";

    /**
     * Parses the JSON and keeps queryOnly false, so table and column WITH options and WITH CHECK
     * OPTION stay in the output.
     */
    public static String getSqlQuery(String json, boolean includeSchema) {
        JDVView view = getView(json);
        return getSqlQuery(view, includeSchema, false);
    }
    
    /**
     * Returns an empty string when the view has no definition. With queryOnly set, the root object
     * gets the " AS dv_data " alias and every WITH annotation and check option is left out.
     */
    public static String getSqlQuery(JDVView view, boolean includeSchema, boolean queryOnly) {
        ExpNode.StringAdd res = new ExpNode.StringAdd();
        if (view.getDefinition() != null) {
            // Ids must exist before createAliasesMap runs, because the alias map and the join
            // expressions both look up aliases by table id.
            view.getDefinition().initIdForTables(1000);
            HashMap<String, String> idToAlias = createAliasesMap(view);
            addTable(view.getDefinition(), 0, res, null, idToAlias, includeSchema, queryOnly);
        }
        return res.toString().trim();
    }
    
    public static String getViewDefinition(String json, boolean update, boolean includeSchema) {
        return getViewDefinition(json, update, includeSchema, false, false);
    }
    
    public static String getViewDefinition(String json, boolean update, boolean includeSchema, boolean queryOnly, boolean checkMixedCase) {
        JDVView view = getView(json);
        return getViewDefinition(view, update, includeSchema, queryOnly, checkMixedCase);
    }
    
    /**
     * Without queryOnly the result is the CREATE header, the query and ";", then a blank line and
     * the COMMENT ON TABLE statement when a comment is defined. With queryOnly only the query and
     * ";" are returned.
     */
    public static String getViewDefinition(JDVView view, boolean update, boolean includeSchema, boolean queryOnly, boolean checkMixedCase) {
        if (view.getDefinition() != null) {
            // Runs first so that addTable can compare each table owner with the view owner when it
            // decides whether to qualify a table name.
            view.applyViewOwnerToTables(); 
            if (!queryOnly) {
                return getCreatePart(view, update, includeSchema, checkMixedCase) + getSqlQuery(view, includeSchema, queryOnly) + "\n;" +
                       (view.hasCommentInRdbmsDefined() ? ("\n\n" + getCommentDDL(view, checkMixedCase)) : "");
            } else {
                return getSqlQuery(view, includeSchema, queryOnly) + "\n;";                
            }
        } else {
            // A missing definition gives an SQL comment line instead of an exception.
            return "-- error - null definition";
        }  
    }
    
    /**
     * Uses the possibly owner-qualified view name. Single quotes in the comment text are doubled,
     * so it's becomes 'it''s'.
     */
    public static String getCommentDDL(JDVView view, boolean checkMixedCase) {
        if (view.hasCommentInRdbmsDefined()) {
            return "COMMENT ON TABLE " + getDDLName(view, checkMixedCase) + " IS '" + replaceSingleQuote(view.getCommentInRDBMS()) + "'\n;";
        }
        return "";
    }

    public static String replaceSingleQuote(String input) {
        // The regex \' matches one quote and the replacement \'\' writes two literal quotes, so
        // a'b becomes a''b.
        return input.replaceAll("\\'", "\\'\\'");
    }

    /**
     * Produces owner.name, with each part passed through getName. An empty owner gives just the
     * name; an empty name with an owner leaves a trailing dot.
     */
    public static String getDDLName(JDVView view, boolean checkMixedCase) {
        String res = "";
        if (view.getView_owner() != null && !view.getView_owner().isEmpty()) {
            res = getName(view.getView_owner(), checkMixedCase) + ".";
        }
        if (view.getView_name() != null && !view.getView_name().isEmpty()) {
            res = res + getName(view.getView_name(), checkMixedCase);
        }
        return res;
    }

    /**
     * FORCE is always written, and EDITIONABLE is the default when the flag is unset. The owner is
     * quoted without the mixed-case check but the view name uses it. Example: update true,
     * editionable unset, includeSchema true, owner HR, name EMP_DV gives "CREATE OR REPLACE FORCE
     * EDITIONABLE JSON RELATIONAL DUALITY VIEW HR.EMP_DV" followed by a newline and " AS ".
     */
    private static String getCreatePart(JDVView view, boolean update, boolean includeSchema, boolean checkMixedCase) {
        String res = "CREATE";
        if (update) {
            res = res + " OR REPLACE";
        }
        res = res + " FORCE";
        if (getBoolean(view.getEditionable(), true)) {
            res = res + " EDITIONABLE";
        } else {
            res = res + " NONEDITIONABLE";
        }
        res = res + " JSON RELATIONAL DUALITY VIEW ";
        if (includeSchema && view.getView_owner() != null) {
            res = res + getName(view.getView_owner()) + ".";
        }
        res = res + getName(view.getView_name(), checkMixedCase);
        res = res + "\n AS ";
        return res;
    }
    
    /**
     * Emits one table object. The root, with a null parentTable, gets only "SELECT JSON {". A
     * child gets its key plus square brackets for a nested relationship, where it becomes an
     * array, or parentheses otherwise. An unnested child gets UNNEST in place of a key.
     */
    private static void addTable(JDVElement table, int position, ExpNode.StringAdd res, JDVElement parentTable, HashMap<String,  String> idToAlias, boolean includeSchema, boolean queryOnly) {
        String openChar ="";
        String closeChar ="";
        String tableName = StringUtils.unQuote(table.getName());
        String alias = idToAlias.get(table.getTableId());

        if (parentTable != null) {
            if ("nested".equalsIgnoreCase(table.getRelationship())) {
                openChar = "[ ";
                closeChar = " ]";
            } else {
                openChar = "( ";
                closeChar = " )";
            }
        }
        // Without a JSON key, the lowercased unquoted table name is used, so a child TEAM_MEMBERS
        // gets 'team_members' : .
        String key =  getKey(table.getJson_key_name());
        if (key == null || key.isEmpty()) {
            key =  getKey(getColumnNameToKey(tableName));
        }
        // An unnested child always uses parentheses, even when its relationship is nested.
        if (getBoolean(table.getUnnested(), false) && parentTable != null) {
            openChar = "( ";
            closeChar = " )";
            res.addTabs("UNNEST", position);
            res.addNL_Tabs(openChar + "SELECT JSON {", position + 1 );
        } else if (key != null && !key.isEmpty() && parentTable != null) {
            res.addTabs(key, position);
            res.addNL_Tabs(openChar + "SELECT JSON {", position + 1 );
        } else if (parentTable == null) {
            res.addNL_Tabs(openChar + "SELECT JSON {", position + 1 );
        }
        addElements(table, position + 1 , res, idToAlias, includeSchema, queryOnly);
        // A table WITH option is emitted only when its flag is set: NOCHECK when check is false,
        // and INSERT, UPDATE or DELETE when the matching flag is true. For example, check "false"
        // with allow_insert "1" gives " NOCHECK INSERT".
        String withClause = "";      
        if (table.isCheckSet() && !getBoolean(table.getCheck(), true)) {
            withClause = withClause + " NOCHECK";            
        }
        if (table.isInsertSet() && getBoolean(table.getAllow_insert(), false)) {
            withClause = withClause + " INSERT";            
        }
        if (table.isUpdateSet() && getBoolean(table.getAllow_update(), false)) {
            withClause = withClause + " UPDATE";            
        }
        if (table.isDeleteSet() && getBoolean(table.getAllow_delete(), false)) {
            withClause = withClause + " DELETE";            
        }
        if (parentTable == null) {
            res.addNL_Tabs("}" + (queryOnly ?" AS dv_data ":""), position + 1);
        } else {
            res.addNL_Tabs("}", position + 1);
        }
        // The table is schema-qualified when requested, or when its owner differs from the view
        // owner that was applied in getViewDefinition.
        boolean addSchema = includeSchema || (table.getTable_owner() != null && !table.getTable_owner().equals(table.getView_owner()));
        res.addNL_Tabs("FROM " + getTable_DDL_Name(table, addSchema) + " " + alias, position + 1);
        if (!queryOnly && !withClause.isEmpty()) {
            res.addNL_Tabs(" WITH " + withClause, position + 2);
            
        }
        // The WHERE text holds the join pairs and any table filter, or only the filter for the
        // root.
        String join =getJoinExpression(table, parentTable, idToAlias, queryOnly);
        if (join != null && !join.isEmpty()) {
            res.addNL_Tabs(" WHERE " + join, position + 1);
        }
        res.addNL_Tabs(closeChar, position);
    }
    
    /**
     * Quotes the owner and table name through getName without the mixed-case check.
     */
    public static String getTable_DDL_Name (JDVElement table, boolean includeSchema) {
        if (includeSchema) {
            String longName = "";
            if (table.getTable_owner() != null) {
                longName = getName(table.getTable_owner()) + ".";
            }
            longName = longName + getName(table.getTable_name());
            return longName;
        } else {
            return  getName(table.getTable_name());
        }
        
    }
    
    /**
     * For a nested relationship, or for an unnested one-to-one child, the child's foreign key
     * columns are matched to the parent's primary key columns. Otherwise the child's primary key
     * columns are matched to the columns in the child's foreign key list. Pairs are matched by
     * index and joined with AND; aliases e and d with DEPT_ID and ID give " e.DEPT_ID = d.ID ".
     */
    private static String getJoinExpression(
                          JDVElement table, 
                          JDVElement parentTable, 
                          HashMap<String,  String> idToAlias,
                          boolean queryOnly) {
        if (parentTable != null) {
            String[] tableColumns = null;
            String[] parentTableColumns = null;
            boolean unnested = getBoolean(table.getUnnested(), false);
            if ("nested".equalsIgnoreCase(table.getRelationship()) || 
                 ( unnested && table.isOneToOneCardinality())) {
                parentTableColumns = parentTable.getPKColumns();
                tableColumns = table.getForeignKeyColumns();
            } else {
                parentTableColumns = table.getForeignKeyColumns();
                tableColumns = table.getPKColumns();
            }
            if (parentTableColumns.length == tableColumns.length) {
                String tableAlias = idToAlias.get(table.getTableId());
                String parentTableAlias = idToAlias.get(parentTable.getTableId());
                String join = " ";
                for (int i = 0; i < tableColumns.length; i++) {
                    // A join that is still the single initial space marks the first pair, so no
                    // AND is written before it.
                    if (" ".equals(join)) {
                        join = join + tableAlias + "." + tableColumns[i] + " = " + parentTableAlias + "." + parentTableColumns[i] + " ";
                    } else {
                        join = join + "AND " + tableAlias + "." + tableColumns[i] + " = " + parentTableAlias + "." + parentTableColumns[i] + " ";
                    }
                }
                // A child filter is appended after the join pairs, in non-root form.
                String filter = getTableFilterExpression(table, false);
                if (filter != null) {
                    return join + filter + (queryOnly ? "" : WITH_CHECK_OPTION);
                } else {
                    return join;
                }
            }
        } 
        // Reached for the root and for a child whose column counts differ. In both cases the
        // filter is treated as a root filter.
        String filter = getTableFilterExpression(table, true);
        if (filter != null) {
            return filter + (queryOnly ? "" : WITH_CHECK_OPTION);
        }
        return null;     
    }

    /**
     * Returns null for a null or blank filter. For the root, a leading AND is removed, so "  and x
     * = 1" gives " x = 1"; indexOf runs on the untrimmed text, so leading spaces go as well. For a
     * child, " AND " is put in front unless the filter already starts with AND, so "x = 1" gives "
     * AND x = 1".
     */
    private static String getTableFilterExpression(JDVElement table, boolean isRootTable) {
        String filter = table.getTableFilter();
        if (filter != null && !filter.trim().isEmpty()) {
            String upFilter = filter.trim().toUpperCase(Locale.ROOT);
            if (upFilter.startsWith("OR ")) {
                int ind = filter.toUpperCase(Locale.ROOT).indexOf("OR ");               
                if (isRootTable) {
                    return " "+ filter.substring(ind);
                }
                return " AND " + filter;
            }
            if (!isRootTable) {
                if (upFilter.startsWith("AND ")) {
                    return " " + filter;
                } else {
                    return " AND " + filter;
                }
            }
            if (isRootTable) {
                if (upFilter.startsWith("AND ")) {
                    int ind = filter.toUpperCase(Locale.ROOT).indexOf("AND ");
                    return " " + filter.substring(ind + 4);
                } else {
                    return " " + filter;
                }
            }
        } 
        return null;
    }
    
    /**
     * Applies only to flex columns. Matching ignores case, so "ignore" gives IGNORE ON NAME
     * CONFLICT, and any value not listed also falls back to KEEP NESTED.
     */
    private static String getFlexConflictResolution(JDVElement element) {        
        if (getBoolean(element.getIs_flex_col(), false)) {
            String choice = element.getConflictResolutionOnFlex();
            if (choice != null) {
                choice = choice.toUpperCase(Locale.ROOT);
            }
            // an unset choice falls back to KEEP NESTED
            switch (choice == null ? "" : choice) {
                case "ERROR":
                    return "ERROR  ON NAME CONFLICT";
                case "IGNORE":
                    return "IGNORE ON NAME CONFLICT";
                case "ARRAY":
                    return "ARRAY ON NAME CONFLICT";
            }
            return "KEEP NESTED ON NAME CONFLICT";
        }
        return "";
    }

    /**
     * Emits one column entry. A plain column becomes 'key' : alias.COLUMN. A generated column uses
     * GENERATED USING PATH 'expr' or an indented SQL expression; a directive type or an empty
     * expression writes only the key. A flex column becomes "alias.COL AS FLEX COLUMN" plus its
     * conflict clause.
     */
    private static void addColumn(JDVElement element, int position, ExpNode.StringAdd res, JDVElement table, String tableAlias, boolean queryOnly) {
        boolean tableCheck = getBoolean(table.getCheck(), true);
        boolean tableUpdate = getBoolean(table.getAllow_update(), false);
        String key ;
        key = getKey(element.getJson_key_name());
        // && binds tighter than ||, and getKey never returns null. So the column-name fallback is
        // used only when the key is empty and the element is not a flex column, which means flex
        // columns without a JSON key get no key.
        if (key == null || key.isEmpty() && !getBoolean(element.getIs_flex_col(), false)) {
            key =  getKey(getColumnNameToKey(element.getColumn_name()));
        }
        if (key != null && !key.isEmpty() && !element.isFlexColumn() && !element.isGenerated()) {
            res.addTabs(key, position);
            res.addText(tableAlias+ "."+ getName(element.getColumn_name()));
        } else if (element.isGenerated()) {
            key = getKey(element.getJson_keyOrColumn_name());
            res.addTabs(key, position);
            String type = element.getGenerateType();
            String expr = element.getGeneratedExpression();
            String gen = " GENERATED USING ";
            if (type != null && !type.isEmpty() && !type.equalsIgnoreCase("directive") && expr != null && !expr.isEmpty()) {
                if ("path".equalsIgnoreCase(type)) {
                    gen = gen + "PATH ";
                    expr = "'" + expr.stripTrailing() + "'";
                    res.addText(gen);
                    // Indents the path by the key's width in four-character levels. For example,
                    // "'name' : " has 9 characters, so it adds 9/4 = 2 levels plus one.
                    res.addNL_Tabs(expr , position + key.length()/4 + 1);
                    if (getBoolean(element.getHidden(), false)) {
                        res.addNL_Tabs(" HIDDEN ", position + key.length()/4 + 1);
                    }

                } else {
                    res.addText(gen);                    
                    // Shifts every line of the expression to the column just after the key, at
                    // four characters per level.
                    String shifted = SQLProcessor.indentString(expr, position * 4 + key.length() + 1).stripTrailing();
                    res.addNL().addText(shifted);
                    if (getBoolean(element.getHidden(), false)) {
                        res.addNL().addText(SQLProcessor.indentString(" HIDDEN", position * 4 + key.length() + 1).stripTrailing());
                    }
                }
            }
            
        }
        if (getBoolean(element.getIs_flex_col(), false)) {
            res.addTabs(tableAlias + "." + getName(element.getColumn_name()) + " AS FLEX COLUMN " +  getFlexConflictResolution(element), position);
        } else if (!element.isGenerated() && getBoolean(element.getHidden(), false)) {
            res.addText(" HIDDEN ");
        }
        // Column options are written only when they differ from the table's setting. With the
        // table check at its default of true, an element check of "false" gives NOCHECK. With
        // table update false, an element update of "true" gives UPDATE. Primary key columns never
        // get these options.
        if (!element.isGenerated()) {
            String withClause = "";
            if (!element.isPkColumn() && element.isCheckSet()) {
                if (!getBoolean(element.getCheck(), false)) {
                    withClause = withClause + (tableCheck ? " NOCHECK" : "");
                } else {
                    withClause = withClause + (!tableCheck ? " CHECK" : "");
                }
            }
            if (!element.isPkColumn() && element.isUpdateSet()) {
                if (!getBoolean(element.getAllow_update(), false)) {
                    withClause = withClause + (tableUpdate ? " NOUPDATE" : "");
                } else {
                    withClause = withClause + (!tableUpdate ? " UPDATE" : "");
                }
            }
            if (!queryOnly && !withClause.isEmpty()) {
                res.addText(" WITH" + withClause);
            }
        }
    }
    
    /**
     * Walks the elements in order and writes a comma before every sibling after the first. Columns
     * that share a nested key are written together as one sub-object the first time any of them is
     * reached. Child tables recurse into addTable one level deeper.
     */
    private static void addElements(JDVElement table, int position, ExpNode.StringAdd res, HashMap<String,  String> idToAlias, boolean includeSchema, boolean queryOnly) {
        List<JDVElement> list = table.getElements();
        Set<String> addedNested = new HashSet();
        Map<String, List<JDVElement>> nested = createNestingMap(list);
        String alias = idToAlias.get(table.getTableId());
        boolean first = true;
        for (JDVElement element : list) {            
            if (!element.isTable()) {
                if (element.getNestedKey() != null && !element.getNestedKey().isEmpty()) {
                    if (!addedNested.contains(element.getJson_key_name())) {
                        if (!first) res.addText(","); else first = false;
                        addNestedColumns(table, element.getNestedKey(), nested, addedNested, position + 1, res, alias, queryOnly);
                        addedNested.add(element.getJson_key_name());
                    }
                } else {
                    if (!first) res.addText(","); else first = false;
                    res.addNL();
                    addColumn(element, position + 1, res, table, alias, queryOnly);
                }
            } else {
                if (!first) res.addText(","); else first = false;
                res.addNL();
                addTable(element, position + 1, res, table, idToAlias, includeSchema, queryOnly);
            }
        }
    }
    
    /**
     * Writes 'nestedKey' : { ... } holding the group's non-flex members. It marks every member's
     * JSON key as added, so addElements skips the rest of the group.
     */
    private static void addNestedColumns(JDVElement table, String nestedKey, Map<String, List<JDVElement>> nested, Set<String> addedNested, int position, ExpNode.StringAdd res, String tableAlias, boolean queryOnly) {
        String key = getKey(nestedKey);
        List<JDVElement> list = nested.get(nestedKey);
        if (key != null && !key.isEmpty() && list != null && list.size() > 0) {
            res.addNL_Tabs(key, position);
            res.addText(" {");
            boolean first = true;
            for (JDVElement el : list) {
                if (!getBoolean(el.getIs_flex_col(), false)) {
                    if (!first)res.addText(","); else first = false;
                    res.addNL();
                    addColumn(el, position + 1, res, table, tableAlias, queryOnly);
                }
                addedNested.add(el.getJson_key_name());
            }
            res.addNL_Tabs("}", position);
        }
    }
    
    /**
     * Groups elements by nested key, keeping their order in the list.
     */
    private static Map<String, List<JDVElement>> createNestingMap(List<JDVElement> list) {
        Map<String, List<JDVElement>> map = new HashMap();
        for (JDVElement el : list) {
            if (el.getNestedKey() != null && !el.getNestedKey().isEmpty()) {
                List<JDVElement> nested = map.get(el.getNestedKey());
                if (nested == null) {
                    nested = new ArrayList<>();
                    map.put(el.getNestedKey(), nested);
                }
                nested.add(el);
            }
        }
        return map;
    }
    
    /**
     * Only "true" or "1", in any case, count as true. Null returns the default, and any other
     * text, such as "yes", is false.
     */
    private static boolean getBoolean(String value, boolean defValue) {
        if (value == null) {
            return defValue;
        }
        return "true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value);
    }
    
    private static String getName(String name) {
        return getName(name, false);
    }

    /**
     * Valid identifiers stay unquoted, unless checkMixedCase is set and Quoting reports the name
     * as mixed case. Other names are wrapped in double quotes unless they are already quoted; with
     * the check on, myView becomes "myView".
     */
    private static String getName(String name, boolean checkMixedCase) {
        if (Quoting.isValidIdentifier(name) && (!checkMixedCase || !Quoting.isMixedCase(name))) {
            return name;
        } else {
            if (!Quoting.isQuoted(name)) {
                return "\""+ name + "\"";
            }
            return name;
        }
    }
    
    private static String getColumnNameToKey(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /**
     * "name" becomes "'name' : ", while null or empty gives "", which callers treat as having no
     * key.
     */
    private static String getKey(String key) {
        if (key != null && !key.isEmpty()) {
            return "'" + key + "' : ";
        }
        return "";
    }
    
    /**
     * Reads the text as UTF-8 bytes and parses a single JSON object from them.
     */
    public static JsonObject getJSON(String json) {
        InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
        JsonObject doc = Json.createReader(stream).readObject();
        return doc;
    }
    
    /**
     * Fills a new JDVView from the JSON through JSONToPropertiesObject.
     */
    public static JDVView getView(String json) {
        JDVView view = new JDVView();
        JSONToPropertiesObject transformer = new JSONToPropertiesObject();
        transformer.transformToObject(view, json);
        return view;
    }
    
    /**
     * Examples: EMP_DETAILS gives "ed", DEPARTMENTS gives "d", and _X gives "_".
     */
    static String getPossibleTableAlias(String name) {
        /*
          Try to generate alias based on full table name
          - first letter of each _ word
          - first letter if there is no _
        */
        String alias = name;
        // An underscore at index 0 is not counted, so such a name falls back to its first letter;
        // consecutive underscores yield an empty part, which is skipped.
        if (name.indexOf('_') > 0) {
            String[] parts = name.split("_");
            alias = "";
            for (String part : parts) {
                if (!part.isEmpty()) {
                    alias = alias + part.charAt(0);
                }
            }
        } else {
            alias = name.substring(0, 1);
        }
        return alias.toLowerCase(Locale.ROOT);
    }

    /**
     * The aliases set is shared across the whole traversal, so tables visited earlier keep the
     * base alias.
     */
    static HashMap<String, String> createAliasesMap(JDVView view) {
        /*
          Create map from table id to table alias for all the view elements. 
        */
        HashMap<String, String> res = new HashMap();
        HashSet<String> aliases = new HashSet<>();
        addAliasesToMap(res, aliases, view.getDefinition());
        return res;
    }
    
    /**
     * Visits a table before its children. A table alias that is set explicitly is used as it is,
     * without a uniqueness check, but it is still recorded so that generated aliases avoid it.
     * EMPLOYEES gets "e", and a later EXPENSES gets "e1".
     */
    static void addAliasesToMap(HashMap<String,  String> idToAlias, HashSet<String> aliases, JDVElement table ) {
        String tableName = StringUtils.unQuote(table.getName());
        String alias = table.getTableAlias();
        if (alias == null || alias.isEmpty()) {
            alias = getPossibleTableAlias(tableName);
            alias = getUniqueAlias(aliases, alias);
        }
        idToAlias.put(table.getTableId(), alias);
        aliases.add(alias);
        for (JDVElement element : table.getElements()) {
            if (element.isTable()) {
                addAliasesToMap(idToAlias, aliases, element);
            }
        }        
    }
    
    /**
     * Tries the suffixes 1 to 99 in order; when "e" and "e1" are taken it returns "e2". If all 99
     * are taken, alias plus "991" is returned without checking whether it is free.
     */
    static String getUniqueAlias(HashSet<String> aliases, String alias) {
        if (!aliases.contains(alias)) {
            return alias;
        }
        int maxTriesOnSuffix = 99;
        for (int i = 1; i <= maxTriesOnSuffix; i++) {
            String candidate =alias + i;
            if (!aliases.contains(candidate)) {
                return candidate;
            }
        }
        return alias + "991"; // some fallback if all the alias with suffixes exist        
    }
    
}
