package oracle.dbtools.connections;

/**
 * Names of the properties of a connection's definition.
 */
public interface ConnectionConstants {

    /** true to log on as the operating system user */
    String OS_AUTHENTICATION = "OS_AUTHENTICATION"; //$NON-NLS-1$
}
