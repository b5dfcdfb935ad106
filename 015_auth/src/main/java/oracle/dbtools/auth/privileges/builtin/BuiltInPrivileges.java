package oracle.dbtools.auth.privileges.builtin;

/**
 * Describes built-in privileges constant expressions for privileges.
 */
public abstract class BuiltInPrivileges {

  private BuiltInPrivileges() {
  } // no instances

  /**
   * Prefixes a short name with this package's name, e.g. "Authenticated" becomes
   * oracle.dbtools.auth.privileges.builtin.Authenticated.
   */
  private static final String fullyQualified(String name) {
    return BuiltInPrivileges.class.getPackage().getName() + "." + name;
  }

  /**
   * The named, built-in privilege that any principal may hold; it is registered
   * without any roles.
   */
  static final String _AUTHENTICATED = "Authenticated";

  public static final String AUTHENTICATED = fullyQualified(_AUTHENTICATED);

  /**
   * The named, built-in privilege for access to configurations, granted to the
   * {@link BuiltInRoles#ADMINISTRATOR System Administrator} role and its legacy
   * equivalent.
   */
  static final String _CONFIGURATIONS = "Configurations";

  public static final String CONFIGURATIONS = fullyQualified(_CONFIGURATIONS);

  /**
   * The <code>oracle.dbtools.auth.privileges.builtin.ResourceModules</code> named
   * privilege, granted to the {@link BuiltInRoles#DEVELOPER SQL Developer} role.
   */
  static final String _RESOURCE_MODULES = "ResourceModules";

  public static final String RESOURCE_MODULES = fullyQualified(_RESOURCE_MODULES);

  /**
   * The <code>oracle.dbtools.auth.privileges.builtin.ConsoleAdmin</code> named
   * privilege is used to assert that the remote end user has the role of
   * {@link BuiltInRoles#CONSOLE_ADMIN Console Admin} on the console accessed.
   */
  static final String _CONSOLE_ADMIN = "ConsoleAdmin";

  public static final String CONSOLE_ADMIN = fullyQualified(_CONSOLE_ADMIN);

  /**
   * The <code>oracle.dbtools.auth.privileges.builtin.ConsoleMonitor</code> named
   * privilege is used to assert that the remote end user has, at least, the role
   * of {@link BuiltInRoles#CONSOLE_MONITOR Console Monitor} on the console
   * accessed.
   * 
   * @see #CONSOLE_ADMIN
   */
  static final String _CONSOLE_MONITOR = "ConsoleMonitor";

  public static final String CONSOLE_MONITOR = fullyQualified(_CONSOLE_MONITOR);

  /**
   * The <code>oracle.dbtools.auth.privileges.builtin.ConsoleOperator</code> named
   * privilege is used to assert that the remote end user has, at least, the role
   * of {@link BuiltInRoles#CONSOLE_OPERATOR Console Operator} on the console
   * accessed.
   *
   * @see #CONSOLE_ADMIN
   */
  static final String _CONSOLE_OPERATOR = "ConsoleOperator";

  public static final String CONSOLE_OPERATOR = fullyQualified(_CONSOLE_OPERATOR);

  /**
   * Registered by BuiltInPrivilegesProvider and granted only to the fully qualified
   * BuiltInRoles.VEC_DB role.
   */
  static final String _VEC_DB = "VecDB";

  public static final String VEC_DB = fullyQualified(_VEC_DB);

  /**
   * The privilege of the Database API services, granted to the
   * {@link BuiltInRoles#SQL_ADMINISTRATOR SQL Administrator} role.
   */
  public static final String DB_API = "oracle.dbtools.ords.db-api";

  /**
   * The privilege of the Database API services on the environment of the server, its Oracle homes
   * and their DBCA jobs, granted to the {@link BuiltInRoles#SQL_ADMINISTRATOR SQL Administrator}
   * and {@link BuiltInRoles#ADMINISTRATOR System Administrator} roles.
   */
  public static final String DB_API_ENVIRONMENT = "oracle.dbtools.ords.db-api.environment";

  /**
   * Compares against the fully qualified names only, so a short name such as "Authenticated" is
   * not recognised; a new built-in privilege must be added here as well as to the provider.
   */
  public static boolean isBuiltInPrivilege(String name) {
    return (RESOURCE_MODULES.equals(name)
        || AUTHENTICATED.equals(name)
        || CONFIGURATIONS.equals(name)
        || CONSOLE_ADMIN.equals(name)
        || CONSOLE_OPERATOR.equals(name)
        || CONSOLE_MONITOR.equals(name)
        || VEC_DB.equals(name)
        || DB_API.equals(name)
        || DB_API_ENVIRONMENT.equals(name)
        
      );
  }
}
