package oracle.dbtools.auth.privileges.builtin;

public interface BuiltInRoles {

  /**
   * Represents the name of the role required to have administrator access in
   * a deployment.
   */
  public static final String ADMINISTRATOR = "System Administrator";

  /**
   * Represents the name of the role granted the resource modules privilege.
   */
  public static final String DEVELOPER = "SQL Developer";

  /**
   * Represents the name of the role granted the Database API privileges.
   */
  public static final String SQL_ADMINISTRATOR = "SQL Administrator";

  /**
   * These roles are not granted any built-in privilege by BuiltInPrivilegesProvider.
   */
  public static final String OAUTH_CLIENT_DEVELOPER = "OAuth Client Developer";

  public static final String SODA_DEVELOPER = "SODA Developer";

  /**
   * Represents the name of the role required to have administrator access to
   * consoles.
   */
  public static final String CONSOLE_ADMIN = "Console Admin";

  /**
   * Represents the name of the role required to have operator access to consoles,
   * a sub-role of {@link #CONSOLE_ADMIN Console Admin}.
   */
  public static final String CONSOLE_OPERATOR = "Console Operator";

  /**
   * Represents the name of the role required to have monitor access to consoles,
   * a sub-role of {@link #CONSOLE_OPERATOR Console Operator}.
   */
  public static final String CONSOLE_MONITOR = "Console Monitor";

  /**
   * Unlike the other roles, VEC_DB is named with this prefix, giving
   * "oracle.dbtools.auth.roles.builtin.VecDB"; the plain role names carry no prefix.
   */
  public static final String BUILT_IN_ROLE_PREFIX = "oracle.dbtools.auth.roles.builtin.";
  
  String _VEC_DB                          = "VecDB";

  private static String fullyQualified(String shortName){
    return BUILT_IN_ROLE_PREFIX+shortName;
  }
  /**
   * Interface fields are implicitly public, static and final, so this is public even without the
   * modifier.
   */
  final static String VEC_DB                     = fullyQualified(_VEC_DB);

  /**
   * Represents the name of the OLD role required to have administrator access in
   * a deployment, deprecated for {@link #ADMINISTRATOR}.
   */
  @Deprecated
  public static final String LEGACY_ADMINISTRATOR = "Listener Administrator";

  @Deprecated
  public static final String LEGACY_OAUTH_CLIENT_DEVELOPER = "OAuth2 Client Developer";

}
