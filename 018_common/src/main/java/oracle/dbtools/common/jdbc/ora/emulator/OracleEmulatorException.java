/*
 * Builds SQLExceptions shaped like Oracle errors: the message gets an ORA- prefix with the code
 * padded to five digits, the vendor code is the Oracle number, and the SQLState comes from
 * sqlState.
 */
package oracle.dbtools.common.jdbc.ora.emulator;

import java.sql.SQLException;

/**
 * An error the emulator raises in place of the database, carrying an Oracle error code so callers
 * react as they would to the real error (for example 12514 for an unknown service, 1017 for
 * invalid credentials).
 */
public class OracleEmulatorException extends SQLException {
    private static final long serialVersionUID = 8290162924437218146L;

    /**
     * @param errorCode the Oracle error number, for example 1017
     * @param message   the text after the "ORA-nnnnn: " prefix
     */
    public OracleEmulatorException(int errorCode, String message) {
        // For example, (1017, "invalid") gives the message "ORA-01017: invalid", error code 1017
        // and SQLState 08006.
        super(String.format("ORA-%05d: %s", errorCode, message), sqlState(errorCode), errorCode);
    }

    /**
     * Connection failures (listener and logon errors) get the connection exception class 08,
     * anything else the generic 99999.
     */
    private static String sqlState(int errorCode) {
        // Codes that are not listed, such as 600, fall to 99999.
        switch (errorCode) {
        case 12514:
        case 12505:
        case 12541:
        case 1017:
        case 28000:
        case 28001:
            return "08006";
        default:
            return "99999";
        }
    }
}
