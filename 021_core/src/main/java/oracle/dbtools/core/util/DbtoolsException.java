/*
 * Unchecked wrapper exception whose unwrap() walks down any chain of nested DbtoolsException
 * causes and returns the first cause of another type.
 */
package oracle.dbtools.core.util;

public class DbtoolsException extends RuntimeException {
    public DbtoolsException(Throwable cause){
        super(cause);
    }

    public DbtoolsException(String msg){
        super(msg);
    }

    public DbtoolsException(String msg, Throwable cause){
        super(msg, cause);
    }

    /**
     * @return either e if e has no cause or the unwrapped cause
     */
    public static Throwable unwrap(DbtoolsException e) {
        Throwable t = e;
        Throwable cause = e.getCause();
        if (cause != null) {
            // For DbtoolsException(DbtoolsException(IOException)) this returns the IOException; an
            // exception with no cause is returned as is.
            t = cause instanceof DbtoolsException ? unwrap((DbtoolsException) cause) : cause;
        }
        return t;
    }
}
