/*
 * Base exception for a failed etcd token request. The public constructor gives a generic message
 * naming the unexpected status. The protected constructors let subclasses pass their own message
 * with either the request, when no response arrived, or the response.
 */
package oracle.dbtools.web.client.etcd;

import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebRequestException;
import oracle.dbtools.web.client.WebResponse;

public class EtcdAuthTokenRequestException extends WebRequestException {

    private static final long serialVersionUID = -3444184778879034086L;

    public EtcdAuthTokenRequestException(WebResponse response) {
        super(message(response), response);
    }

    protected EtcdAuthTokenRequestException(String message, WebRequest request) {
        super(message, request);
    }

    protected EtcdAuthTokenRequestException(String message, WebResponse response) {
        super(message, response);
    }

    /**
     * For example, a 200 reply with a non-JSON content type yields "...unexpected HTTP Status
     * Code: 200...".
     */
    private static String message(WebResponse response) {
        int statusCode = response.status();
        return "An ETCD authentication token error occurred. The server responded with an unexpected HTTP Status Code: " + statusCode + ". Check the ETCD authentication configuration.";
    }
}
