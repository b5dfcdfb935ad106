/*
 * Reports a failed bind and keeps the port as a field, so callers can read it without parsing the
 * message.
 */
package oracle.dbtools.standalone;

import java.net.BindException;

/**
 * The server could not bind its listener because the port is in use.
 */
public class PortInUseException extends StandaloneException {

    private final int port;

    public PortInUseException(int port, BindException cause) {
        super(StandaloneMessages.ERR_PORT_IN_USE, cause, Integer.toString(port));
        this.port = port;
    }

    /**
     * Uses the message that names the host as well as the port, with the host as the first
     * argument.
     */
    public PortInUseException(int port, String host, BindException cause) {
        super(StandaloneMessages.ERR_HOST_PORT_IN_USE, cause, host, Integer.toString(port));
        this.port = port;
    }

    /**
     * The port in use.
     */
    public int port() {
        return port;
    }

    private static final long serialVersionUID = 1L;
}
