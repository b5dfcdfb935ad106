/*
 * Builds SQL text and runs PL/SQL calls that store, delete and process security rules for a
 * project. Rule input is a map from a path to an inner map from an action key such as "read_baas"
 * to rule text. formSecRuleMetadataTabInsStmt only renders literal insert statements, while
 * execSecRuleIns, execSecRuleDel and execConsoleCel call procedures in the BAASSYS.DBMS_BAAS
 * package on a caller-supplied connection. Each exec method returns a map holding "status" and
 * "msg", and closes its statement through try-with-resources. The shared logger records statement
 * text at fine level and call results at info level.
 */
package oracle.dbtools.cel;

import java.io.IOException;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.plugin.api.logging.Log;

public class CelDAO {

  /**
   * Shared by all methods; only fine and info are called on it.
   */
  private final Log logger;

  public CelDAO(Log logger) {
    this.logger = logger;
  }

  /**
   * Returns one insert statement per path key, in HashMap iteration order; an empty map gives an
   * empty list, and nothing is executed here.
   */
  public ArrayList<String> formSecRuleMetadataTabInsStmt(HashMap<String, HashMap<String, String>> path2ActionObj){
    ArrayList<String> retList = new ArrayList<>();

    final char LPAREN    = '(';
    final char RPAREN    = ')';
    final char COMMA     = ',';
    final String SINGAL_QUOTE = "'";

    for(String path: path2ActionObj.keySet()){
      HashMap<String, String> actionObj = path2ActionObj.get(path);

      //get all value strings first, quotes inside the values are doubled for the SQL literal
      String 
              readStr = actionObj.containsKey("read_baas")      ? SINGAL_QUOTE + escapeQuotes(actionObj.get("read_baas"))   + SINGAL_QUOTE : "empty_clob()", 
              writeStr = actionObj.containsKey("write_baas")   ? SINGAL_QUOTE + escapeQuotes(actionObj.get("write_baas"))  + SINGAL_QUOTE : "empty_clob()", 
              getStr = actionObj.containsKey("get_baas")       ? SINGAL_QUOTE + escapeQuotes(actionObj.get("get_baas"))     + SINGAL_QUOTE : "empty_clob()", 
              listStr = actionObj.containsKey("list_baas")     ? SINGAL_QUOTE + escapeQuotes(actionObj.get("list_baas"))    + SINGAL_QUOTE : "empty_clob()", 
              updateStr = actionObj.containsKey("update_baas") ? SINGAL_QUOTE + escapeQuotes(actionObj.get("update_baas")) + SINGAL_QUOTE : "empty_clob()", 
              deleteStr = actionObj.containsKey("delete_baas") ? SINGAL_QUOTE + escapeQuotes(actionObj.get("delete_baas")) + SINGAL_QUOTE : "empty_clob()", 
              createStr = actionObj.containsKey("create_baas") ? SINGAL_QUOTE + escapeQuotes(actionObj.get("create_baas")) + SINGAL_QUOTE : "empty_clob()";

      // Example: path "/a" with only read_baas "x's" gives ...
      // values('/a','x''s',empty_clob(),empty_clob(),empty_clob(),empty_clob(),empty_clob(),empty_clob()).
      StringBuilder sb = new StringBuilder();
      sb.append("insert into baas_securityrule_metadata (PATH, READ, WRITE, RGET, RLIST, RUPDATE, RDELETE, RCREATE) values");
      sb.append(LPAREN);
      sb.append(SINGAL_QUOTE); sb.append(escapeQuotes(path)); sb.append(SINGAL_QUOTE);
      // Append order must follow the column list, which puts update before delete before create;
      // the bind positions in execSecRuleIns put create first.
      sb.append(COMMA); sb.append(readStr);
      sb.append(COMMA); sb.append(writeStr);
      sb.append(COMMA); sb.append(getStr);
      sb.append(COMMA); sb.append(listStr);
      sb.append(COMMA); sb.append(updateStr);
      sb.append(COMMA); sb.append(deleteStr);
      sb.append(COMMA); sb.append(createStr);
      sb.append(RPAREN);

      String sql_stmt = sb.toString();
      logger.fine(sql_stmt);

      retList.add(sql_stmt);
    }

    return retList;
  }

  /**
   * A null value stays null, so a key present with a null value is rendered by the caller's
   * concatenation as the quoted text 'null'.
   */
  private static String escapeQuotes(String value){
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Placeholders 1 to 10 are inputs (projectid, stype, path, then read, write, rget, rlist,
   * wcreate, wupdate, wdelete) and 11 to 12 are outputs; execSecRuleIns binds by these positions.
   */
  private String buildSecRuleInsStmt(){
    StringBuilder plsqlBlock = new StringBuilder();
    plsqlBlock.append(" declare ");
    plsqlBlock.append("   projectid    varchar2(60) := ?; ");
    plsqlBlock.append("   stype        number := ?; ");
    plsqlBlock.append("   path         varchar2(5000) := ?; ");
    plsqlBlock.append("   read         clob := ?; ");
    plsqlBlock.append("   write        clob := ?; ");
    plsqlBlock.append("   rget         clob := ?; ");
    plsqlBlock.append("   rlist        clob := ?; ");
    plsqlBlock.append("   wcreate      clob := ?; ");
    plsqlBlock.append("   wupdate      clob := ?; ");
    plsqlBlock.append("   wdelete      clob := ?; ");
    plsqlBlock.append("   status       number; ");
    plsqlBlock.append("   p_response   json_object_t; ");
    plsqlBlock.append(" begin ");
    plsqlBlock.append("   BAASSYS.DBMS_BAAS.OBAAS_CONSOLE_SECRULEINS(projectid, ");
    plsqlBlock.append("                                  stype, "); 
    plsqlBlock.append("                                  path, "); 
    plsqlBlock.append("                                  read, "); 
    plsqlBlock.append("                                  write, "); 
    plsqlBlock.append("                                  rget, "); 
    plsqlBlock.append("                                  rlist, "); 
    plsqlBlock.append("                                  wcreate, "); 
    plsqlBlock.append("                                  wupdate, ");
    plsqlBlock.append("                                  wdelete, ");
    plsqlBlock.append("                                  status, ");
    plsqlBlock.append("                                  p_response); ");
    // Copying the results into the last two placeholders is what lets JDBC read them; stringify
    // turns the JSON object into text.
    plsqlBlock.append("   ? := status; ");
    plsqlBlock.append("   ? := p_response.stringify; ");
    plsqlBlock.append(" end; ");

    return plsqlBlock.toString();
  }

  /**
   * Calls the insert procedure once per path and stops at the first call whose status is not 200.
   */
  public HashMap<String, Object> execSecRuleIns(
                                Connection con,
                                String projectId, 
                                int stype, 
                                HashMap<String, HashMap<String, String>> path2ActionObj)
                                throws SQLException, IOException {
    HashMap<String, Object> retMap = new HashMap<>();

    //map cel action name to the bind position of the security rule
    HashMap<String, Integer> colNameMap = new HashMap<>() {{
      // Positions must match buildSecRuleInsStmt, where 8 is wcreate, 9 wupdate and 10 wdelete.
      put("read_baas",    4);
      put("write_baas",   5);
      put("get_baas",     6);
      put("list_baas",    7);
      put("create_baas",  8);
      put("update_baas",  9);
      put("delete_baas",  10);
    }};

    //loop through all CEL objects
    for(String path: path2ActionObj.keySet()){
      HashMap<String, String> actionObj = path2ActionObj.get(path);

      // The block is rebuilt and prepared again for each path, so every path gets its own
      // statement that is closed before the next one.
      String plsqlBlock = buildSecRuleInsStmt();
      try (CallableStatement cstmt = con.prepareCall(plsqlBlock)) {
        cstmt.setString(1, projectId); //project id
        cstmt.setInt(2, stype); //stype
        cstmt.setString(3, path); //path

        //create one empty clob
        Clob emptyClob = con.createClob();
        // Shared by every action this path lacks, so absent actions are sent as an empty CLOB
        // rather than SQL NULL.
        emptyClob.setString(1,"");

        //bind value
        for(Map.Entry<String, Integer> entry : colNameMap.entrySet()){
          String fromName = entry.getKey();
          int toPos = entry.getValue().intValue();

          //CEL contains the rule
          if(actionObj.containsKey(fromName)){
            String clobData = actionObj.get(fromName);
            StringReader reader = new StringReader(clobData);
            // The rule text is streamed through a reader instead of being bound as a string,
            // matching the clob declarations in the block.
            cstmt.setClob(toPos, reader);
          }else{ //add one empty clob
            cstmt.setClob(toPos, emptyClob);
          }
        }

        // Out parameters must be registered before execute so that getInt and getString can read
        // them afterwards.
        cstmt.registerOutParameter(11, Types.INTEGER);
        cstmt.registerOutParameter(12, Types.CHAR);
        cstmt.execute();

        int status = cstmt.getInt(11);
        String p_response = cstmt.getString(12);
        logger.info("execSecRuleIns [status=%d, response=%s]".formatted(status, p_response));

        // 200 counts as success; any other status returns at once with that path's response, and
        // later paths are not sent.
        if(status != 200){
          retMap.put("status", status);
          retMap.put("msg", p_response);

          return retMap;
        }
      }
    }

    // Also reached for an empty map, in which case no call is made and 200 is still returned.
    retMap.put("status", 200);
    retMap.put("msg", "");

    return retMap;
  }

  /**
   * Positions 1 and 2 take projectid and stype; 3 and 4 receive status and the stringified
   * response.
   */
  private String buildSecRuleDelStmt(){
    StringBuilder plsqlBlock = new StringBuilder();
    plsqlBlock.append(" declare ");
    plsqlBlock.append("   projectid    varchar2(60) := ?; ");
    plsqlBlock.append("   stype         number := ?; ");
    plsqlBlock.append("   status        number; ");
    plsqlBlock.append("   p_response    json_object_t; ");
    plsqlBlock.append(" begin ");
    plsqlBlock.append("   BAASSYS.DBMS_BAAS.OBAAS_CONSOLE_SECRULEDEL(projectid, ");
    plsqlBlock.append("                                  stype, ");
    plsqlBlock.append("                                  status, ");
    plsqlBlock.append("                                  p_response); ");
    plsqlBlock.append("   ? := status; ");
    plsqlBlock.append("   ? := p_response.stringify; ");
    plsqlBlock.append(" end; ");

    return plsqlBlock.toString();
  }

  /**
   * Runs the delete block once for the project and stype and returns the status and response as
   * given, with no check against 200.
   */
  public HashMap<String, Object> execSecRuleDel(
                                Connection con,
                                String projectId, 
                                int stype) 
                                throws SQLException, IOException {
    HashMap<String, Object> retMap = new HashMap<>();

    String plsqlBlock = buildSecRuleDelStmt();
    try (CallableStatement cstmt = con.prepareCall(plsqlBlock)) {
      cstmt.setString(1, projectId); //project id
      cstmt.setInt(2, stype); //stype

      cstmt.registerOutParameter(3, Types.INTEGER);
      cstmt.registerOutParameter(4, Types.CHAR);
      cstmt.execute();

      int status = cstmt.getInt(3);
      String p_response = cstmt.getString(4);
      logger.info("execSecRuleDel [status=%d, response=%s]".formatted(status, p_response));

      retMap.put("status", status);
      retMap.put("msg", p_response);

      return retMap;
    }
  }

	/**
	 * Uses the JDBC call escape syntax with parameters bound by name, so the names used below must
	 * match the procedure's parameter names; four are inputs and two outputs.
	 */
	public HashMap<String, Object> execConsoleCel (Connection con, 
																								 String projectId, 
																								 int stype,
																								 int publish,
																								 String ruleStr) throws SQLException{
    HashMap<String, Object> retMap = new HashMap<>();

		try (CallableStatement cstmt = con.prepareCall("{ call "
                                              + "BAASSYS.DBMS_BAAS.OBAAS_CONSOLE_CEL"
                                              + "(?, ?, ?, ?, ?, ?) }")) {

			cstmt.setString("PROJECTID", projectId); //projectid
			cstmt.setInt("STYPE", stype); //stype
			cstmt.setInt("PUBLISH", publish); //publish
			cstmt.setString("RULE", ruleStr);

			cstmt.registerOutParameter("STATUS", java.sql.Types.INTEGER); //status
			cstmt.registerOutParameter("P_RESPONSE", java.sql.Types.VARCHAR); //p_response

			// Status and response are read by name only after execute has run.
			cstmt.execute();
			int status = cstmt.getInt("STATUS");
			String p_response = cstmt.getString("P_RESPONSE");

      logger.info("execSecRuleDel [status=%d, response=%s]".formatted(status, p_response));

      // The status is passed back unchecked; the caller decides what counts as success.
      retMap.put("status", status);
      retMap.put("msg", p_response);

      return retMap;
		}
	}
}
