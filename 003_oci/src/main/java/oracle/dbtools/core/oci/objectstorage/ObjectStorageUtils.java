package oracle.dbtools.core.oci.objectstorage;

public class ObjectStorageUtils {

    /**
     * Rethrows the caught exception as one of the proper type.
     *
     * @param t the caught exception
     * @param errMsg error message associated with the caught exception
     * @param msg message to use if the caught exception is null
     */
    public static void rethrowException(Throwable t, String errMsg, String msg) {
        rethrowException(t, errMsg, msg, 0);
    }

    /**
     * Errors are rethrown unchanged; any other non-null throwable is wrapped with the given status
     * code. Only when t is null are msg and errMsg joined, msg first on its own line.
     */
    public static void rethrowException(Throwable t, String errMsg, String msg, int statusCode) {
        if (t != null) {
            if (t instanceof java.lang.Error) {
                throw (Error)t;
            } else {
                throw new ObjectStorageException(t, statusCode);
            }
        } else {
            StringBuilder sb = new StringBuilder(msg);
            sb.append("\n").append(errMsg);
            throw new ObjectStorageException(sb.toString(), statusCode);
        }
    }
}
