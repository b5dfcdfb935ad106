/*
 * Reports a listen host that could not be resolved, keeping both the host name and the lookup
 * failure.
 */
package oracle.dbtools.standalone;

import java.net.UnknownHostException;

/**
 * The host the server is to listen on cannot be resolved.
 */
public class InvalidHostException extends StandaloneException {

    public InvalidHostException(String host, UnknownHostException cause) {
        // The host fills the message's placeholder, and the cause keeps the UnknownHostException.
        super(StandaloneMessages.ERR_HOST_UNKNOWN, cause, host);
    }

    private static final long serialVersionUID = 1L;
}
