/*
 * Maps a SQLException to a ServletResponseException using the vendor error code returned by
 * SQLExceptions.getErrorCode, compared against the constants declared below. Session limits,
 * allocation errors and socket reads become service-unavailable or recoverable-connection
 * responses, and insufficient privileges becomes 401. Codes that are not listed fall back on the
 * exception type.
 */
package oracle.dbtools.http.errors.jdbc;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.logging.Level;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.errors.DatabaseConnectionRecoverableException;
import oracle.dbtools.http.errors.DatabaseLimitExceededException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.http.errors.ServletResponseException;

public class JDBCServletResponseExceptions {

    public static ServletResponseException handle(SQLException sqlException) {
        // The case labels are the int constants at the end of the class, so they must stay
        // compile-time constants for this switch to compile.
        switch (SQLExceptions.getErrorCode(sqlException)) {
           case MAX_SESSIONS_EXCEEDED:
              // Only this case logs at AUDIT and uses a fixed message. The other listed cases pass
              // the driver's own message text.
              return new ServiceUnavailableException(ServiceUnavailableException.AUDIT, sqlException, Reason.reason("database", new TranslatableMessage(HttpMessages.class, "MaxSessionsExceeded", "")));
           case SLAVE_ALLOCATION_ERROR:
              return new ServiceUnavailableException(ServiceUnavailableException.SERVER_ERROR, sqlException, Reason.reason("database", new TranslatableMessage(sqlException.getMessage())));
           case DB_LIMIT_EXCEEDED: 
              return new DatabaseLimitExceededException(sqlException);
           case SOCKET_READ_ERROR: 
              return new DatabaseConnectionRecoverableException(sqlException, Reason.reason("database", new TranslatableMessage(sqlException.getMessage())));
	   case INSUFFICIENT_PRIVILEGES:
	      // Insufficient privileges is answered with status 401 at WARNING level, built directly
	      // on the base exception type.
	      return new ServletResponseException(401, Level.WARNING, sqlException, Reason.reason("database", new TranslatableMessage(sqlException.getMessage())));
           default:
              // A recoverable exception with an unlisted code gets a DatabaseSessionClosed
              // message, with the numeric vendor code as its one text argument.
              if(sqlException instanceof SQLRecoverableException){
                return new DatabaseConnectionRecoverableException(sqlException, Reason.reason("database", new TranslatableMessage(HttpMessages.class, "DatabaseSessionClosed", "", new Object[]{ Integer.toString(sqlException.getErrorCode()) } )));
              }else{
                // Every other SQLException becomes an internal server error with no reason
                // attached.
                return new InternalServerException(sqlException);
              }
        }
    }

	public static final int MAX_SESSIONS_EXCEEDED = 18;
    public static final int DB_LIMIT_EXCEEDED = 65114;
    
    public static final int SLAVE_ALLOCATION_ERROR = 12850;
    public static final int SOCKET_READ_ERROR = 17410;
    public static final int INSUFFICIENT_PRIVILEGES = 1031;

}
