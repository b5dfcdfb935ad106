/*
 * Gives static access to one localized message bundle for connection settings. Each public
 * constant is a lookup key whose string value repeats its own name, and callers pass these keys to
 * the static getters. Every static method forwards to a single private instance built when the
 * class initializes. That instance hands the bundle name and this class's own class loader to the
 * MessagesBase constructor. The instance is the only state the class holds, and no getter changes
 * it.
 */
package oracle.dbtools.raptor.connections;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * MessageBase-derived class for message retrieval.
 */
@SuppressWarnings("all")
public class OracleConnectionsArb extends MessagesBase {

  /**
   * Each key below is a plain string equal to its constant name. Renaming a constant leaves the
   * looked-up key unchanged, while editing the string changes which bundle entry is read.
   */
  public final static String CONNECTIONS_LDAP_DB_SERVICE = "CONNECTIONS_LDAP_DB_SERVICE";

  public final static String CONNECTIONS_ROLE_DEFAULT = "CONNECTIONS_ROLE_DEFAULT";

  public final static String CONNECTIONS_TYPES_TNS = "CONNECTIONS_TYPES_TNS";

  public final static String CONNECTIONS_ROLE_SYSOPER = "CONNECTIONS_ROLE_SYSOPER";

  public final static String CONNECTIONS_CUSTOM_JDBC_URL = "CONNECTIONS_CUSTOM_JDBC_URL";

  public final static String CONNECTIONS_PASSWORD = "CONNECTIONS_PASSWORD";

  public final static String CONNECTIONS_WALLET_USERNAME = "CONNECTIONS_WALLET_USERNAME";

  public final static String CONNECTIONS_SSH_SID = "CONNECTIONS_SSH_SID";

  public final static String CONNECTIONS_TNS_NETWORK_ALIAS = "CONNECTIONS_TNS_NETWORK_ALIAS";

  public final static String CONNECTIONS_SSH_PORT_FORWARD = "CONNECTIONS_SSH_PORT_FORWARD";

  public final static String CONNECTIONS_PROXY_CUSTOM = "CONNECTIONS_PROXY_CUSTOM";

  public final static String CONNECTIONS_TYPE_SERVICE_NAME = "CONNECTIONS_TYPE_SERVICE_NAME";

  public final static String CONNECTIONS_DB_PROXY_CLIENT = "CONNECTIONS_DB_PROXY_CLIENT";

  public final static String CONNECTIONS_DB_PROXY_DISTINGUISHED_NAME = "CONNECTIONS_DB_PROXY_DISTINGUISHED_NAME";

  /**
   * CONNECTIONS_ROLE and the CONNECTIONS_ROLE_* keys are separate strings, so each needs its own
   * entry in the bundle.
   */
  public final static String CONNECTIONS_ROLE = "CONNECTIONS_ROLE";

  public final static String CONNECTIONS_DB_PROXY_TYPE_USERNAME = "CONNECTIONS_DB_PROXY_TYPE_USERNAME";

  public final static String CONNECTIONS_LDAP_SERVER = "CONNECTIONS_LDAP_SERVER";

  public final static String CONNECTIONS_TNS_USE_CUSTOM_PROXY = "CONNECTIONS_TNS_USE_CUSTOM_PROXY";

  public final static String CONNECTIONS_WALLET_PASSWORD = "CONNECTIONS_WALLET_PASSWORD";

  public final static String CONNECTIONS_PROXY_PORT = "CONNECTIONS_PROXY_PORT";

  public final static String CONNECTIONS_USERNAME = "CONNECTIONS_USERNAME";

  public final static String CONNECTIONS_AUTHENTICATION_TYPE_DEFAULT = "CONNECTIONS_AUTHENTICATION_TYPE_DEFAULT";

  public final static String CONNECTIONS_PORT = "CONNECTIONS_PORT";

  public final static String CONNECTIONS_TNS_TYPE = "CONNECTIONS_TNS_TYPE";

  public final static String CONNECTIONS_WALLET_CLASSIC_ENABLE = "CONNECTIONS_WALLET_CLASSIC_ENABLE";

  public final static String CONNECTIONS_SSH_SERVICE_NAME = "CONNECTIONS_SSH_SERVICE_NAME";

  public final static String CONNECTIONS_SAVE_PASSWORD = "CONNECTIONS_SAVE_PASSWORD";

  /**
   * CONNECTIONS_TYPES is its own key, not a prefix lookup: the CONNECTIONS_TYPES_* constants each
   * name a distinct entry.
   */
  public final static String CONNECTIONS_TYPES = "CONNECTIONS_TYPES";

  public final static String CONNECTIONS_AUTHENTICATION_TYPE_KERBEROS = "CONNECTIONS_AUTHENTICATION_TYPE_KERBEROS";

  public final static String CONNECTIONS_ROLE_SYSASM = "CONNECTIONS_ROLE_SYSASM";

  public final static String CONNECTIONS_ID_TYPE = "CONNECTIONS_ID_TYPE";

  public final static String CONNECTIONS_ROLE_SYSDBA = "CONNECTIONS_ROLE_SYSDBA";

  public final static String CONNECTIONS_DB_PROXY_TYPE_DISTINGUISHED_NAME = "CONNECTIONS_DB_PROXY_TYPE_DISTINGUISHED_NAME";

  public final static String CONNECTIONS_DB_PROXY_ENABLED = "CONNECTIONS_DB_PROXY_ENABLED";

  public final static String CONNECTIONS_TYPES_CUSTOM_JDBC = "CONNECTIONS_TYPES_CUSTOM_JDBC";

  public final static String CONNECTIONS_TYPES_LOCAL_BEQUEATH = "CONNECTIONS_TYPES_LOCAL_BEQUEATH";

  public final static String CONNECTIONS_ROLE_SYSKM = "CONNECTIONS_ROLE_SYSKM";

  public final static String CONNECTIONS_DB_PROXY_PASSWORD = "CONNECTIONS_DB_PROXY_PASSWORD";

  /**
   * This key is distinct from DATABASE_NAME_ORACLE further down, even though the two names differ
   * only by prefix.
   */
  public final static String CONNECTIONS_DATABASE_NAME_ORACLE = "CONNECTIONS_DATABASE_NAME_ORACLE";

  public final static String CONNECTIONS_ROLE_SYSRAC = "CONNECTIONS_ROLE_SYSRAC";

  public final static String CONNECTIONS_TYPE_SID = "CONNECTIONS_TYPE_SID";

  public final static String CONNECTIONS_TNS_TYPE_CONNECT_IDENTIFIER = "CONNECTIONS_TNS_TYPE_CONNECT_IDENTIFIER";

  public final static String CONNECTIONS_TYPES_LDAP = "CONNECTIONS_TYPES_LDAP";

  public final static String CONNECTIONS_WALLET_SERVICE_BASE_URL = "CONNECTIONS_WALLET_SERVICE_BASE_URL";

  public final static String CONNECTIONS_TNS_TYPE_NETWORK = "CONNECTIONS_TNS_TYPE_NETWORK";

  public final static String CONNECTIONS_LDAP_CONTEXT = "CONNECTIONS_LDAP_CONTEXT";

  public final static String CONNECTIONS_TYPES_SSH = "CONNECTIONS_TYPES_SSH";

  public final static String CONNECTIONS_WALLET_SERVICE = "CONNECTIONS_WALLET_SERVICE";

  public final static String CONNECTIONS_ROLE_SYSBACKUP = "CONNECTIONS_ROLE_SYSBACKUP";

  public final static String CONNECTIONS_TYPES_CLOUD_WALLET = "CONNECTIONS_TYPES_CLOUD_WALLET";

  /**
   * Unlike most keys here it lacks the CONNECTIONS_ prefix, so it reads a different entry from
   * CONNECTIONS_DATABASE_NAME_ORACLE.
   */
  public final static String DATABASE_NAME_ORACLE = "DATABASE_NAME_ORACLE";

  public final static String CONNECTIONS_PROXY_TYPE = "CONNECTIONS_PROXY_TYPE";

  public final static String CONNECTIONS_PROXY_NONE = "CONNECTIONS_PROXY_NONE";

  public final static String CONNECTIONS_ROLE_SYSDG = "CONNECTIONS_ROLE_SYSDG";

  public final static String CONNECTIONS_AUTHENTICATION_TYPE = "CONNECTIONS_AUTHENTICATION_TYPE";

  public final static String CONNECTIONS_WALLET_FILE = "CONNECTIONS_WALLET_FILE";

  public final static String CONNECTIONS_TYPES_BASIC = "CONNECTIONS_TYPES_BASIC";

  public final static String CONNECTIONS_SERVICE_NAME = "CONNECTIONS_SERVICE_NAME";

  public final static String CONNECTIONS_TNS_CONNECT_IDENTIFIER = "CONNECTIONS_TNS_CONNECT_IDENTIFIER";

  public final static String CONNECTIONS_WALLET_SERVICE_NAME = "CONNECTIONS_WALLET_SERVICE_NAME";

  public final static String CONNECTIONS_PROXY_HOST = "CONNECTIONS_PROXY_HOST";

  public final static String CONNECTIONS_SID = "CONNECTIONS_SID";

  public final static String CONNECTIONS_AUTHENTICATION_TYPE_OS = "CONNECTIONS_AUTHENTICATION_TYPE_OS";

  public final static String CONNECTIONS_DB_PROXY_TYPE = "CONNECTIONS_DB_PROXY_TYPE";

  public final static String CONNECTIONS_WALLET_IDENTITY_DOMAIN = "CONNECTIONS_WALLET_IDENTITY_DOMAIN";

  public final static String CONNECTIONS_HOSTNAME = "CONNECTIONS_HOSTNAME";

/**
 * Equals this class's fully qualified name and is passed to MessagesBase together with this
 * class's own class loader.
 */
private static final String BUNDLE_NAME = "oracle.dbtools.raptor.connections.OracleConnectionsArb"; //$NON-NLS-1$

  /**
   * Created once during class initialization, before any static getter can run; every static
   * method below reaches the bundle only through this object.
   */
  private static final OracleConnectionsArb INSTANCE = new OracleConnectionsArb();

  /**
   * Private, so INSTANCE is the only object of this class.
   */
  private OracleConnectionsArb()
  {
    super(BUNDLE_NAME, OracleConnectionsArb.class.getClassLoader());
  }

  /**
   * Returns the bundle held by the shared instance, for callers that need more than single-key
   * lookups.
   */
  public static ResourceBundle getBundle()
  {
    return INSTANCE.getResourceBundle();
  }

  /**
   * Looks up one key, for example CONNECTIONS_PORT, through getStringImpl, which the shared
   * instance inherits from MessagesBase.
   */
  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Alias that forwards straight to getString, so both return the same result for the same key.
   */
  public static String get(String key) 
  {
    return getString(key);
  }
  
  /**
   * Passes the key and the varargs array through unchanged. A call format(key, a, b) reaches
   * formatImpl as key plus a two-element array; a call with no arguments passes an empty array,
   * not null.
   */
  public static String format(String key, Object... arguments){
    return INSTANCE.formatImpl(key, arguments);
  }

  /**
   * Reads the key through the inherited getIntegerImpl; the boxed Integer return type means the
   * result can be null, unlike a primitive int.
   */
  public static Integer getInteger(String key)
  {
    return INSTANCE.getIntegerImpl(key);
  }
}
