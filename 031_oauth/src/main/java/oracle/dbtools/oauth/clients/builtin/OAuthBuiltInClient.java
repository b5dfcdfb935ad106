package oracle.dbtools.oauth.clients.builtin;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;

/**
 * OAuth2 Built-in clients
 */
public enum OAuthBuiltInClient {
    /**
     * OAuth2 client used by REST Configurations APIs.
     */
    CONFIGURATIONS(
            "com.oracle.dbtools.confs.client",
            "Configuration Client",
            "IsZv_-R511-vq79m880SQA..",
            SecretsUtil.toTextSecret("jd_YBIA05bzscsCI1q4Snw..".toCharArray(), true),
            BuiltInPrivileges.CONFIGURATIONS),
    RESOURCE_MODULES(
            "com.oracle.dbtools.rest.client",
            "Resource Modules Client",
            "p6xycV-2QceFnFHkWyJlnA..",
            SecretsUtil.toTextSecret("1VkAuTrKRv25vmNvHQs4Dw..".toCharArray(), true) ,
        BuiltInPrivileges.RESOURCE_MODULES);


    private final String name;
    private final String description;
    private final String id;
    private final TextSecret secret;
    private final Iterable<String> privileges;

    OAuthBuiltInClient(String name, String description, String id, TextSecret secret, String... privileges) {
        this.name = name;
        this.description = description;
        this.id = id;
        this.secret = secret;
        this.privileges = Iterables.iterable(privileges);
    }

    /**
     * True only when the given secret matches this client's stored secret. The comparison itself
     * is done by SecretsUtil.areSecretsEqual.
     */
    public boolean verify(TextSecret clientSecret) {
        return SecretsUtil.areSecretsEqual(secret, clientSecret);
    }

    /**
     * Add credentials corresponding to the current client information to
     * the request header information
     * @param request the request
     * @return the modified request
     */
    public HttpServletRequest addCredentials(HttpServletRequest request) {
        // The returned request carries HTTP Basic credentials: the client id is the user name and
        // the decrypted secret is the password.
        HttpServletRequestBuilder modified = HttpRequests.getInstance().modify( request);
        // The stored secret is decrypted here, at the point of use, because basicAuth needs the
        // plain text.
        String decryptedSecret = SecretsUtil.decryptSecret(this.secret);
        modified.basicAuth(this.id,decryptedSecret);
        return modified.build();
    }

    /**
     * Determine if there is a {@code OAuthBuiltInClient} matching the provided parameters.
     * If there is matching client information, return the corresponding client, otherwise
     * return null.
     * @param clientId client id provided
     * @return the corresponding client, if there is matching client information, otherwise null
     */
    public static OAuthBuiltInClient byClientId(String clientId) {
        // Matches on id, not on name. The match is exact and case-sensitive. A null or unmatched
        // clientId falls through to null.
        for (OAuthBuiltInClient client : OAuthBuiltInClient.values()) {
            if (client.id.equals(clientId)) {
                return client;
            }
        }
        return null;
    }

    /**
     * These are the privileges passed to the constant, e.g. BuiltInPrivileges.CONFIGURATIONS for
     * CONFIGURATIONS.
     */
    public Iterable<String> privileges() {
        return this.privileges;
    }
}
