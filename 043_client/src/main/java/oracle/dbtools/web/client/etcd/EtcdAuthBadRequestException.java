/*
 * Builds the exception for a rejected token request, which the token request code raises on HTTP
 * 400 or 401. The message is made by a static helper before the superclass constructor runs. The
 * helper reads the response body as JSON and quotes its "error", "code" and "message" fields with
 * the status code. If the body cannot be parsed, it falls back to a fixed hint chosen by the
 * status.
 */
package oracle.dbtools.web.client.etcd;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import oracle.dbtools.web.client.WebResponse;

public class EtcdAuthBadRequestException extends EtcdAuthTokenRequestException {

    private static final long serialVersionUID = -1234567890123456789L;

    public EtcdAuthBadRequestException(WebResponse response) {
        super(message(response), response);
    }

    /**
     * For example, status 401 with body {"error":"e","code":16,"message":"m"} yields "...[HTTP
     * Status Code: 401, Error: e, Code: 16, Message: m]".
     */
    private static String message(WebResponse response) {
        int statusCode = response.status();

        try {
            // Attempt to parse the JSON response for detailed error information
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readTree(response.body());

            // An absent field becomes an empty string so the message still forms, while a JSON
            // null field comes out as the text "null" through asText.
            String error = rootNode.get("error") != null ? rootNode.get("error").asText() : "";
            String code = rootNode.get("code") != null ? rootNode.get("code").asText() : "";
            String messageFromResponse = rootNode.get("message") != null ? rootNode.get("message").asText() : "";

            String errorMessage = "An error occurred while authenticating with the ETCD gRPC Gateway. Error Details: [HTTP Status Code: " + statusCode + 
                                  ", Error: " + error + ", Code: " + code + ", Message: " + messageFromResponse + "]";
            return errorMessage;

        } catch (IOException e) {
            // Fall back to a static message based on the status code if parsing fails
            switch (statusCode) {
                case 400: // Bad Request
                    return "The ETCD gRPC Gateway received a bad request. Ensure the request payload is well-formed and contains all required fields.";
                case 401: // Unauthorized
                    return "Authentication failed for the ETCD gRPC Gateway. Verify your credentials (username and password) and try again.";
                default:
                    return "An unexpected error occurred while authenticating with the ETCD gRPC Gateway. HTTP Status Code: " + statusCode;
            }
        }
    }
}
