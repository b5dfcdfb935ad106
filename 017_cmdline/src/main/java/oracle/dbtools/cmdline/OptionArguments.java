/*
 * Holds argument names and shared CommandLineInterface.Argument descriptors that commands reuse to
 * declare what an option expects. Each descriptor is built once from a name constant and, for
 * most, a Type. Several descriptors share one name and differ only in type or array flag, so the
 * name alone does not identify a descriptor.
 */
package oracle.dbtools.cmdline;

public abstract class OptionArguments {

  /**
   * The private constructor and the abstract modifier keep this holder of constants from being
   * instantiated.
   */
  private OptionArguments() {
    // instantiation prohibited
  }

  /**
   * These strings are the names passed to Argument.builder below; JAVA_OPTION_ARGUMENT and
   * CONFIG_OCID_ARGUMENT are written as sample-style text rather than type words.
   */
  public  static final String BOOLEAN_ARGUMENT      = "boolean";
  public  static final String INT_ARGUMENT          = "int";
  public  static final String FILE_ARGUMENT         = "file";
  public  static final String FOLDER_ARGUMENT       = "folder";
  public  static final String LIST_ARGUMENT         = "list";
  public  static final String PATH_ARGUMENT         = "path";
  public  static final String STRING_ARGUMENT       = "string";
  public  static final String URI_ARGUMENT          = "uri";
  public  static final String URL_ARGUMENT          = "url";
  public  static final String JAVA_OPTION_ARGUMENT  = "options...";
  public  static final String CONFIG_OCID_ARGUMENT  = "ocid1...";

  public  static final CommandLineInterface.Argument BOOLEAN     = CommandLineInterface.Argument.builder(BOOLEAN_ARGUMENT).type(CommandLineInterface.Argument.Type.BOOLEAN).build();
  public  static final CommandLineInterface.Argument INT         = CommandLineInterface.Argument.builder(INT_ARGUMENT).type(CommandLineInterface.Argument.Type.INTEGER).build();
  public  static final CommandLineInterface.Argument FILE        = CommandLineInterface.Argument.builder(FILE_ARGUMENT).type(CommandLineInterface.Argument.Type.FILE).build();
  public  static final CommandLineInterface.Argument FOLDER      = CommandLineInterface.Argument.builder(FOLDER_ARGUMENT).type(CommandLineInterface.Argument.Type.DIRECTORY).build();
  /**
   * LIST is built with the "string" name and the array flag, not with LIST_ARGUMENT, and sets no
   * type.
   */
  public  static final CommandLineInterface.Argument LIST        = CommandLineInterface.Argument.builder(STRING_ARGUMENT).isArray(true).build();
  public  static final CommandLineInterface.Argument PATH        = CommandLineInterface.Argument.builder(PATH_ARGUMENT).type(CommandLineInterface.Argument.Type.CONTEXT_PATH).build();
  public  static final CommandLineInterface.Argument STRING      = CommandLineInterface.Argument.builder(STRING_ARGUMENT).build();
  public  static final CommandLineInterface.Argument URI         = CommandLineInterface.Argument.builder(URI_ARGUMENT).type(CommandLineInterface.Argument.Type.URI).build();
  public  static final CommandLineInterface.Argument URL         = CommandLineInterface.Argument.builder(URL_ARGUMENT).type(CommandLineInterface.Argument.Type.URL).build();
  /**
   * DB_URL shares the "url" name with URL but uses the DB_URL type, so the two differ only in how
   * the value is interpreted.
   */
  public  static final CommandLineInterface.Argument DB_URL      = CommandLineInterface.Argument.builder(URL_ARGUMENT).type(CommandLineInterface.Argument.Type.DB_URL).build();
  /**
   * GATEWAY_MODE and DB_POOL both reuse the "string" name and are told apart from STRING only by
   * their specialised types.
   */
  public  static final CommandLineInterface.Argument GATEWAY_MODE= CommandLineInterface.Argument.builder(STRING_ARGUMENT).type(CommandLineInterface.Argument.Type.GATEWAY_MODE).build();
  public  static final CommandLineInterface.Argument DB_POOL     = CommandLineInterface.Argument.builder(STRING_ARGUMENT).type(CommandLineInterface.Argument.Type.DB_POOL).build();
  /**
   * PID is built exactly like INT: same name and INTEGER type.
   */
  public  static final CommandLineInterface.Argument PID         = CommandLineInterface.Argument.builder(INT_ARGUMENT).type(CommandLineInterface.Argument.Type.INTEGER).build();
  public  static final CommandLineInterface.Argument JAVA_OPTIONS= CommandLineInterface.Argument.builder(JAVA_OPTION_ARGUMENT).type(CommandLineInterface.Argument.Type.STRING).build();
  public  static final CommandLineInterface.Argument CONFIG_OCID  = CommandLineInterface.Argument.builder(CONFIG_OCID_ARGUMENT).type(CommandLineInterface.Argument.Type.STRING).build();
}
