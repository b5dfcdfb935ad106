// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.BastionClient: lists bastions and their
// sessions, creates sessions and follows their work requests (/20210331/...) over the signed HTTP
// calls of BaseSyncClient.
package com.oracle.bmc.bastion;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.bastion.model.BastionSummary;
import com.oracle.bmc.bastion.model.Session;
import com.oracle.bmc.bastion.model.SessionSummary;
import com.oracle.bmc.bastion.model.WorkRequest;
import com.oracle.bmc.bastion.requests.CreateSessionRequest;
import com.oracle.bmc.bastion.requests.GetSessionRequest;
import com.oracle.bmc.bastion.requests.GetWorkRequestRequest;
import com.oracle.bmc.bastion.requests.ListBastionsRequest;
import com.oracle.bmc.bastion.requests.ListSessionsRequest;
import com.oracle.bmc.bastion.responses.CreateSessionResponse;
import com.oracle.bmc.bastion.responses.GetSessionResponse;
import com.oracle.bmc.bastion.responses.GetWorkRequestResponse;
import com.oracle.bmc.bastion.responses.ListBastionsResponse;
import com.oracle.bmc.bastion.responses.ListSessionsResponse;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.client.Method;
import com.oracle.bmc.http.internal.BaseSyncClient;

/**
 * Covers only listing bastions and sessions, reading and creating a session, and reading a work
 * request. The SDK client also deletes sessions and manages bastions. Every call sends only the
 * query parameters shown here: no limit, page or sort order, and no opc-request-id or retry token.
 */
public class BastionClient extends BaseSyncClient {

    private BastionClient(Builder builder, AbstractAuthenticationDetailsProvider provider) {
        super("bastion", builder.resolveEndpoint(provider), builder.getConfiguration(), provider);
    }

    public static Builder builder() {
        return new Builder();
    }

    public ListBastionsResponse listBastions(ListBastionsRequest request) {
        Response response = call(Method.GET, "/20210331/bastions")
                .query("compartmentId", request.getCompartmentId())
                .execute();
        // Only the first page comes back, because no opc-next-page header is read; the SDK
        // response would carry that token so a caller could fetch the following pages.
        return new ListBastionsResponse(response.status(), response.list(BastionSummary.class));
    }

    public ListSessionsResponse listSessions(ListSessionsRequest request) {
        Response response = call(Method.GET, "/20210331/sessions")
                .query("bastionId", request.getBastionId())
                .query("displayName", request.getDisplayName())
                .query("sessionLifecycleState", request.getSessionLifecycleState() == null ? null : request.getSessionLifecycleState().getValue())
                .execute();
        return new ListSessionsResponse(response.status(), response.list(SessionSummary.class));
    }

    public GetSessionResponse getSession(GetSessionRequest request) {
        Response response = call(Method.GET, "/20210331/sessions/" + part(request.getSessionId())).execute();
        return new GetSessionResponse(response.status(), response.json(Session.class));
    }

    public CreateSessionResponse createSession(CreateSessionRequest request) {
        Response response = call(Method.POST, "/20210331/sessions")
                .json(request.getCreateSessionDetails())
                .execute();
        return new CreateSessionResponse(response.status(),
                response.header("opc-work-request-id"), response.json(Session.class));
    }

    public GetWorkRequestResponse getWorkRequest(GetWorkRequestRequest request) {
        Response response = call(Method.GET, "/20210331/workRequests/" + part(request.getWorkRequestId())).execute();
        String retryAfter = response.header("retry-after");
        Float retry = null;
        if (retryAfter != null) {
            try {
                retry = Float.valueOf(retryAfter);
            } catch (NumberFormatException e) {
                // an HTTP date instead of seconds: no hint
            }
        }
        return new GetWorkRequestResponse(response.status(), retry,
                response.json(WorkRequest.class));
    }

    public static final class Builder extends RegionalClientBuilder<Builder, BastionClient> {
        private Builder() {
            super("https://bastion.{region}.oci.oraclecloud.com");
        }

        @Override
        public BastionClient build(AbstractAuthenticationDetailsProvider provider) {
            return new BastionClient(this, provider);
        }
    }
}
