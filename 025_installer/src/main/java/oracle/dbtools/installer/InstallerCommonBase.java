/*
 * Opens the installer's database connection and, around installer work, switches off the session's
 * PDB lockdown profile and later puts it back. getConnection picks a cloud, bequeath or factory
 * connection from the parameters. checkDisablePdbLockDown runs on 12.2 or later: it reads the
 * active profile from v$parameter, clears it for the session, and returns a map with the profile
 * name and whether it was cleared. That map goes to checkEnablePdbLockDown on the same connection
 * to restore the profile. Both lockdown steps do nothing when skipDisableLockdown is set or the
 * connection is null or closed.
 */
package oracle.dbtools.installer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.ConnectionFactory;
import oracle.dbtools.common.config.db.ConnectionFactoryType;
import oracle.dbtools.common.config.db.OCIConnectionFactory;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.reflect.ClassLoaderResourcesProvider;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.conn.BequeathConnect;
import oracle.dbtools.installer.conn.CloudConnect;
import oracle.dbtools.installer.conn.UserConnect;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.jdbc.OracleConnection;

/**
 * Holds no per-connection state; lockdown state travels only in the map that
 * checkDisablePdbLockDown returns.
 */
public class InstallerCommonBase {
    protected final ClassLoaderResources clResources;
    protected final InstallerLog installerLog;
    private final boolean skipDisableLockdown;    // skip db switch to disable pdb_lockdown
    /**
     * Map key whose value is "true" only when the statement that clears the profile has run.
     */
    protected static final String DISABLE_PDB_LOCKDOWN = "disable.pdb.lockdown";
    protected static final String NULL_STR = "null";
    /**
     * Map key for the profile name read from v$parameter; it is null when the row is missing or
     * its value is empty.
     */
    protected static final String PROFILE_NAME = "profile.name";
    /**
     * Followed by an empty quoted string to clear the profile, or by the saved profile name,
     * unquoted, to restore it.
     */
    private static final String ALTER_SESSION_SET_PDB_LOCKDOWN = "ALTER SESSION SET PDB_LOCKDOWN = ";

    protected InstallerCommonBase(boolean skipDisableLockdown, InstallerLog installerLog) {
        this.skipDisableLockdown = skipDisableLockdown;
        this.installerLog = installerLog;
        this.clResources = new ClassLoaderResourcesProvider();
    }

    protected SecureConfiguration checkDisablePdbLockDown( Connection conn, String conName, final String dbVersion ) throws Exception {
        return checkDisablePdbLockDown( conn, conName, dbVersion, "");
    }
    /**
     * Returns an empty map when skipped, when the connection is unusable, or when the database is
     * older than 12.2. Otherwise it returns a map with both keys. The clear is a session setting,
     * so it applies only to this connection.
     */
    protected SecureConfiguration checkDisablePdbLockDown( Connection conn, String conName, final String dbVersion, final String processType ) throws Exception {
        if (skipDisableLockdown)
            return ConfigurationMap.empty();
        if ( conn == null || conn.isClosed() ) {
            return ConfigurationMap.empty();
        }

        String profileName = null;
        boolean isDisabledPdbLockDown = false;
        // A non-empty dbVersion such as "19.0.0" decides this from the string alone; with no
        // string, the database is asked.
        if ( isDb122orLater( conn, dbVersion ) ) {

            try (   Statement query = conn.createStatement();
                    ResultSet rs = query.executeQuery( "select upper(name), value from v$parameter where upper(name) = 'PDB_LOCKDOWN'" ); ) {
                // No row, or a null or empty value, leaves profileName null and the flag false, so
                // the session is left unchanged.
                if ( rs.next() ) {
                    String paramKey = rs.getString( 1 );
                    if ( !NullOrEmpty.nullOrEmpty( paramKey ) && paramKey.equals( "PDB_LOCKDOWN" ) ) {
                        profileName = rs.getString( 2 );
                        if ( !NullOrEmpty.nullOrEmpty( profileName ) ) {
                            // disable the pdb lockdown
                            try (   Statement alterStmt = conn.createStatement(); ) {
                                alterStmt.executeUpdate( ALTER_SESSION_SET_PDB_LOCKDOWN + "''" );
                                // Set only after executeUpdate returns; if it throws, the
                                // exception leaves the method and no map is returned.
                                isDisabledPdbLockDown = true;
                            }
                            if ( !NullOrEmpty.nullOrEmpty( conName ) ) {
                                installerLog.log().info( InstallerMessages.format( "DISABLE_CON_LOCKDOWN", conName, profileName ) + "\n" );
                            } else {
                                installerLog.log().info( InstallerMessages.format( "DISABLE_LOCKDOWN", profileName ) + "\n" );
                            }
                        }
                    }
                }
            }
            // Built even when no profile was active, so on 12.2 and later callers always receive
            // both keys.
            return ConfigurationMap.builder().add( PROFILE_NAME, profileName )
                     .add( DISABLE_PDB_LOCKDOWN, Boolean.toString( isDisabledPdbLockDown ) ).build();
        }

        return ConfigurationMap.empty();
    }

    protected void checkEnablePdbLockDown( Connection conn, String conName, SecureConfiguration lockdownMap ) throws Exception {
        checkEnablePdbLockDown( conn, conName, lockdownMap, "");
    }
    /**
     * Restores the profile only when the map says it was cleared and holds a non-empty name.
     * Boolean.valueOf treats null or anything other than a case-insensitive "true" as false, so
     * the maps from the skip paths lead to no statement.
     */
    protected void checkEnablePdbLockDown( Connection conn, String conName, SecureConfiguration lockdownMap, final String processType ) throws Exception {
        if (skipDisableLockdown)
            return;
        if ( conn == null || conn.isClosed() ) {
            return;
        }

        String profileName = lockdownMap.get(PROFILE_NAME);
        boolean isDisabledPdbLockDown = Boolean.valueOf(lockdownMap.get(DISABLE_PDB_LOCKDOWN));
        if ( isDisabledPdbLockDown && !NullOrEmpty.nullOrEmpty( profileName ) ) {

            try (   Statement alterStmt = conn.createStatement(); ) {

                // Has to run on the session that was cleared, since ALTER SESSION settings don't
                // carry over to other connections.
                alterStmt.executeUpdate( ALTER_SESSION_SET_PDB_LOCKDOWN + profileName );
                if ( !NullOrEmpty.nullOrEmpty( conName ) ) {
                    installerLog.log().info( InstallerMessages.format( "ENABLE_CON_LOCKDOWN", conName, profileName ) + "\n" );
                } else {
                    installerLog.log().info( InstallerMessages.format( "ENABLE_LOCKDOWN", profileName ) + "\n" );
                }
            }
        }
    }

    /**
     * For 90061005 ms, elapsedSeconds is 90061 and mills is 5. Days are 90061/3600/24 = 1, and
     * hours are 25 - 24 = 1. Minutes are (90061 % 3600)/60 = 1 and seconds are 1. The result is "1
     * Days 01:01:01.5 " plus a line separator; milliseconds are not zero-padded.
     */
    protected String formatElapsedTime( long timeLong ) {
        final long elapsedSeconds = timeLong / 1000, mills = timeLong % 1000;

        long days = (long) Math.floor( elapsedSeconds / 3600 / 24 );
        long hours = (long) Math.floor( elapsedSeconds / 3600 ) - ( 24 * days );
        long minutes = (long) Math.floor( ( elapsedSeconds % 3600 ) / 60 );
        long seconds = (long) Math.floor( elapsedSeconds % 60 );
        if ( days > 0 ) {
            return String.format( "%d Days %02d:%02d:%02d.%d %n", days, hours, minutes, seconds, mills );
        } else {
            return String.format( "%02d:%02d:%02d.%d %n", hours, minutes, seconds, mills );
        }
    }

    /**
     * When "installer" is "adb", the cloud connection is returned as is and skips the auto-commit
     * change below. When "bequeath-connect" is true, a bequeath connection is used. Otherwise a
     * connection factory is built from the URL, the factory type and the sys credentials.
     */
    protected Connection getConnection( SecureConfiguration params ) throws Exception {
        OracleConnection conn = null;
        try {
            // ADB Connections
            String installerType = params.get("installer");
            if ("adb".equals(installerType)) return adbConnection(params);

            final boolean useBequeathConnect = Boolean.valueOf(params.get("bequeath-connect"));
            if (useBequeathConnect) {
                conn = (OracleConnection)BequeathConnect.builder(installerLog.log())
                        .connectionParameters(params)
                        .build().getBequeathConnection();
                String pdbName = params.get("use.pdbname");
                if (!NullOrEmpty.nullOrEmpty(pdbName)) {
                    try (Statement stmt = conn.createStatement()) {
                        // The name is enquoted before being spliced in; later statements on this
                        // connection run in that container.
                        stmt.executeUpdate("ALTER SESSION SET CONTAINER = " + InstallUtils.enquote(pdbName));
                    }
                }
            } else {
                final String url = params.get("db.url");
                String moniker = params.get("conn.factory.type");
                // conn.factory.type has to name a ConnectionFactoryType constant even on the
                // databaseToolsConnection path; valueOf throws IllegalArgumentException for an
                // unknown name.
                ConnectionFactoryType connFactType = ConnectionFactoryType.valueOf(moniker.toUpperCase());
                SecureConfiguration secureProps = ConfigurationMap.empty();

                //user may be sys or non-sys user
                final String user = params.get("sys.user");
                final TextSecret passwd = params.getSecret("sys.password");
                String connType = params.get("db.connectionType");
                // The databaseToolsConnection type builds a direct OCI factory with the decrypted
                // password. Every other type uses the generic factory with db.url and an empty
                // property set.
                conn = (OracleConnection) ("databaseToolsConnection".equals(connType)
                    ?
                    new OCIConnectionFactory.Builder()
                    .properties(params)
                    .isDirect(Boolean.TRUE)
                    .username(user)
                    .password(SecretsUtil.decryptSecret(passwd))
                        .build()
                    :
                    ConnectionFactory.builder().factoryType(connFactType.factoryType()).user(user, passwd)
                        .url(url).properties(secureProps).build()
                    ).getConnection();
            }

            // From here on, work is committed only through explicit commits.
            conn.setAutoCommit( false );

            return conn;
        } catch ( SQLException e ) {
            installerLog.log().severe( e.getMessage() );
            Closeables.close( conn );
            throw e;
        }
    }
    /**
     * When sys.password is absent, TextSecret.none() is passed in place of a null secret.
     */
    private Connection adbConnection(final SecureConfiguration params) throws Exception {
        final String username = UserConnect.checkUsername(params.get("sys.user"));
        final TextSecret encrypted = params.getTextOrTextSecret("sys.password") != null
                ? params.getTextOrTextSecret("sys.password").getSecret()
                : TextSecret.none();
        return CloudConnect.builder(installerLog.log())
                .connectionParameters(params)
                .user(username)
                .encryptedPassword(encrypted)
                .build().getConnection();
    }
    
    /**
     * (12,1) gives false and (12,2) gives true. (19,0) gives true because any release above 12
     * qualifies. (11,2) gives false.
     */
    private boolean checkValidDBPdbLockDown( final int dbRelease, final int dbRelMjr ) {
        if ( dbRelease >= 12 ) {
            if ( dbRelease != 12 ) {
                return true;
            } else if ( dbRelMjr >= 2 ) {
                return true;
            }
        }
        return false;
    }

    private boolean isDb122orLater( final Connection conn, final String dbVersion ) throws SQLException {
        int dbRelease = 0, dbRelMjr = 0;
        if (!NullOrEmpty.nullOrEmpty(dbVersion)) {
            // The prefixes "11." and "12.1" mean too old; any other non-empty string counts as
            // 12.2 or later without a database round trip.
            if (dbVersion.startsWith("11.") || dbVersion.startsWith("12.1")) return false;
            return true;
        }
        
        try ( CallableStatement callStmt = conn
                .prepareCall( "begin ? := SYS.DBMS_DB_VERSION.VERSION; ? := SYS.DBMS_DB_VERSION.RELEASE; end;" ); ) {

            callStmt.registerOutParameter( 1, Types.INTEGER );
            callStmt.registerOutParameter( 2, Types.INTEGER );
            callStmt.execute();

            // Index 1 holds VERSION and index 2 holds RELEASE, matching the bind order in the
            // PL/SQL block.
            dbRelease = callStmt.getInt( 1 );
            dbRelMjr = callStmt.getInt( 2 );
            installerLog.log().fine( "Getting database version Release=" + dbRelease + " pointRelease=" + dbRelMjr );
        }

        return checkValidDBPdbLockDown( dbRelease, dbRelMjr );
    }
    
}
