/*
 * Builds one anonymous "begin ... end;" block from optional pieces, always in the same order:
 * init_cgi_env, htp.init, the patch check, a pre-hook call and get_page. Each piece is a statement
 * loaded from a classpath resource when the class loads, and its parameter declarations are copied
 * into the combined statement. The Builder keeps the pieces consistent: turning on CGI init turns
 * on htp init and vice versa, and a pre-hook forces both on and disables the patch check. call
 * prepares the block on a connection, and parameters supplies header arrays only when the block
 * contains the init piece.
 */
package oracle.dbtools.rest.owa;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.apex.OWA;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementsProvider;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.IOStreamsProvider;

/**
 * <ol>
 * <li>init_cgi_env</li>
 * <li>htp.init</li>
 * <li>check_apex_patch</li>
 * <li>pre-hook</li>
 * <li>get_page</li>
 * <li>result<br/><br/></li>
 * </ol>
 * 
 *
 */
public class OracleWebAgentCall {
  
  /**
   * The statement is built once here and never changes afterwards.
   */
  private OracleWebAgentCall(JDBCStatements jdbc, boolean initCGIEnvironment, boolean initHTP, boolean checkForApexPatch, String preHook, boolean renderResponse) {
    this.jdbc = jdbc;
    this.stmt = buildStatement(initCGIEnvironment, initHTP, checkForApexPatch, preHook, renderResponse);
    
  }
  
  public BindableCall call(Connection conn) throws SQLException {
    return jdbc.call(conn, stmt);
  }
  
  @Override
  public String toString() {
    return stmt.text();
  }
  
  /**
   * Only input values go in the map. The request headers are fetched only when the block includes
   * init_cgi_env, which is the only piece declaring header_names.
   */
  Map<String, Object> parameters(OracleWebAgent owa, HttpServletRequest request, String schemaName) throws SQLException {
    final Map<String,Object> parameters = new LinkedHashMap<String,Object>();
    if (stmt.usesParameter(HEADER_NAMES_PARAMETER)) {
      final OWA.Headers hdrs = owa.headers(request);
      parameters.put(_NUM_HEADERS_PARAMETER, hdrs.getSize());
      parameters.put(HEADER_NAMES_PARAMETER, hdrs.getNames());
      parameters.put(HEADER_VALUES_PARAMETER, hdrs.getValues());

    }
    return parameters;
  }
  
  Statement statement() {
    return stmt;
  }
  
  /**
   * Example: CGI init plus renderResponse, with htp forced on, gives "begin", then " init", " htp"
   * and " get_page" each on a new line, then "end;".
   */
  private Statement buildStatement(boolean initCGIEnvironment, boolean initHTP, boolean checkForApexPatch, String preHook, boolean renderResponse) {
    Statement.Builder b = StatementsProvider.getInstance().call().append("begin");
    if (initCGIEnvironment) {
      append(b, INIT_STMT);
    }
    if (initHTP) {
      append(b, HTP_INIT);
    }
    if (checkForApexPatch) {
      append(b, APEX_PATCHING);
    }
    if (preHook != null) {
      appendPreHook(b, preHook);
    }
    if (renderResponse) {
      append(b, GET_PAGE);
    }
    // Keeps "end;" on its own line; with no pieces at all the text is "begin\nend;\n".
    if (!b.toString().endsWith("\n")) {
      b.append("\n");
    }
    b.append("end;\n");
    return b.build();
  }
  
  public static Builder builder(JDBCStatements jdbc) {
    return new Builder(jdbc);
  }

  public static class Builder {
    Builder(JDBCStatements jdbc) {
      this.jdbc = jdbc;
    }
    
    public OracleWebAgentCall build() {
      return new OracleWebAgentCall(jdbc, initCGIEnvironment, initHTP, checkForApexPatch, preHook, renderResponse);
    }
    
    public Builder checkForApexPatching(boolean checkForApexPatching) {
      this.checkForApexPatch = checkForApexPatching;
      return this;
    }
    
    /**
     * The field is assigned before initHTP(true) runs, so initHTP sees it already true and the two
     * setters stop calling each other. Passing false clears only this flag.
     */
    public Builder initCGIEnvironment(boolean initCGIEnvironment) {
      this.initCGIEnvironment = initCGIEnvironment;
      if (initCGIEnvironment) {
        // call init_cgi_env and htp.init
        initHTP(true);
      }
      return this;
    }
    
    /**
     * initHTP(true) sets its field first, then calls initCGIEnvironment(true), which calls back
     * here once and stops because initCGIEnvironment is now true.
     */
    public Builder initHTP(boolean initHTP) {
      this.initHTP = initHTP;
      if (initHTP) {
        // call htp.init
        if (!initCGIEnvironment)
          initCGIEnvironment(true);
      }
      return this;
    }
    
    public Builder jdbc(JDBCStatements jdbc) {
      this.jdbc = jdbc;
      return this;
    }

    /**
     * A non-null hook forces CGI and htp init on and the patch check off; a later
     * checkForApexPatching(true) can turn the check back on. Passing null clears the hook but
     * leaves the flags as they were.
     */
    public Builder preHook(String preHook) {
      if (preHook != null) {
        initCGIEnvironment(true);
        initHTP(true);
        checkForApexPatching(false);
      }
      this.preHook = preHook;
      return this;
    }

    public Builder renderResponse(boolean renderResponse) {
      this.renderResponse = renderResponse;
      return this;
    }
    
    private JDBCStatements jdbc;
    private boolean checkForApexPatch = false;
    private boolean initCGIEnvironment = false;
    private boolean initHTP;
    private String preHook;
    private boolean renderResponse = false;
  
  }
  
  /**
   * The resource name resolves relative to this class's package. A missing resource throws
   * IllegalStateException, which during static initialization makes the class fail to load.
   */
  static String load(String resourceName) {

    try (InputStream stream = OracleWebAgentCall.class.getResourceAsStream(resourceName)) {
      if (stream == null) throw new IllegalStateException();
      return IOStreamsProvider.getInstance().asString(stream).trim();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }


  /**
   * Each piece starts on a new line indented by one space, and every parameter declaration of the
   * piece is copied into the combined builder by name.
   */
  private static Statement.Builder append(Statement.Builder b, Statement statement) {
    Objects.requireNonNull(b);
    Objects.requireNonNull(statement);
    String text = statement.text();
    b.append("\n ");
    b.append(text);
    for (String parameterName : statement) {
      Statement.Parameter parameter = statement.parameter(parameterName);
      b.parameter(parameterName, parameter);
    }
    
    return b;
  }
  
  private static void appendPreHook(Statement.Builder b, String preHook) {
    Objects.requireNonNull(b);
    Objects.requireNonNull(preHook);
    
    // The hook name is quoted as an identifier before String.replace substitutes it for every
    // occurrence of the placeholder.
    String quotedIdentifier = OracleIdentifiers.getInstance().enquoteName(preHook);
    String text = PRE_HOOK_TEMPLATE.replace(PRE_HOOK_PLACEHOLDER, quotedIdentifier);

    Statement.Builder stmt = callableStatement(text);
    stmt.parameter(CONTINUE_PARAMETER, String.class, ParameterAccess.OUT);
    stmt.parameter(USER_IDENTITY_PARAMETER, String.class, ParameterAccess.OUT);
    stmt.parameter(USER_ROLES_PARAMETER, String.class, ParameterAccess.OUT);

    append(b, stmt.build());
  }



  private static  Statement.Builder callableStatement(String text) {
    return StatementsProvider.getInstance().call().append(text);
  }


  private static Statement.Builder statement(String resourceName) {
    String text = load(resourceName);
    return callableStatement(text);
  }

  private final JDBCStatements jdbc;
  private final transient Statement stmt;

  final static String CONTINUE_PARAMETER = "continue";
  final static String USER_IDENTITY_PARAMETER = "user_identity";
  final static String USER_ROLES_PARAMETER = "user_roles";
  static final String APEX_APPID_PARAMETER = "apex_appid";
  static final String APEX_PAGEID_PARAMETER = "apex_pageid";
  private static final String _DOC_INFO_PARAMETER = "doc_info";
  private static final String _IS_FILE_PARAMETER = "is_file";
  private static final String _LOB_PARAMETER = "lob";
  private static final String _NUM_HEADERS_PARAMETER = "num_headers";
  private static final String _PATCH_PARAMETER = "patch";
  private static final String _TEXT_PARAMETER = "text";

  /**
   * Like the other static pieces, this is built when the class loads, so its resource must be on
   * the classpath.
   */
  private static final Statement APEX_PATCHING = statement("apex_patching.sql")
      .parameter(_PATCH_PARAMETER, 
      String.class, 
      ParameterAccess.OUT)
      .build();

  /**
   * Declares only OUT parameters, so parameters() adds nothing for this piece.
   */
  private static final Statement GET_PAGE = 
      statement("get_page.sql")
      .parameter(_TEXT_PARAMETER, 
          String.class, 
          ParameterAccess.OUT)
      .parameter(_LOB_PARAMETER, 
          java.io.Reader.class, 
          ParameterAccess.OUT)
      .parameter(_IS_FILE_PARAMETER, 
          String.class, 
          ParameterAccess.OUT)
      .parameter(_DOC_INFO_PARAMETER, 
          String.class, 
          ParameterAccess.OUT)
      .parameter(APEX_APPID_PARAMETER, 
          Integer.class, 
          ParameterAccess.OUT)
      .parameter(APEX_PAGEID_PARAMETER, 
          Integer.class, 
          ParameterAccess.OUT)
      .build();

  private static final String HEADER_NAMES_PARAMETER = "header_names";
  
  private static final String HEADER_VALUES_PARAMETER = "header_values";
  
  private static final Statement HTP_INIT = statement("htp_init.sql").build();
  
  /**
   * The only piece with IN parameters; its header_names entry is what parameters() checks for.
   */
  private static final Statement INIT_STMT = statement("init_cgi_env.sql")
      .parameter(_NUM_HEADERS_PARAMETER, 
          Integer.class, 
          ParameterAccess.IN)
      .parameter(HEADER_NAMES_PARAMETER, 
          String[].class, 
          ParameterAccess.IN)
      .parameter(HEADER_VALUES_PARAMETER, 
          String[].class, 
          ParameterAccess.IN)
      .build();
  
   private static final String PRE_HOOK_PLACEHOLDER = "%%PRE_HOOK%%";
   
   private static final String PRE_HOOK_TEMPLATE = load("pre_hook.sql");
   
   
}
