/*
 * Holds the access token from an etcd gateway authentication reply. It parses the token from the
 * reply's JSON "token" field and sets it, unchanged and with no scheme prefix, as the
 * Authorization header of a request.
 */
package oracle.dbtools.web.client.etcd;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import oracle.dbtools.web.client.WebRequest;

public class EtcdAuthToken {
    private final String accessToken;

    public EtcdAuthToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String accessToken() {
        return accessToken;
    }

    public WebRequest.Builder addTo(WebRequest.Builder request) {
        request.setHeader("Authorization", accessToken);
        return request;
    }

    /**
     * Malformed JSON raises an IOException from readTree. A reply without "token" makes get return
     * null, so asText throws a NullPointerException.
     */
    public static final EtcdAuthToken read(String responseBody) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode rootNode = mapper.readTree(responseBody);
        String token = rootNode.get("token").asText();
        return new EtcdAuthToken(token);
    }
}
