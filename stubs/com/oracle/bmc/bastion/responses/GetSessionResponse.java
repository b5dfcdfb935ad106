// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.responses.GetSessionResponse: a bastion session read.
package com.oracle.bmc.bastion.responses;

import com.oracle.bmc.responses.BmcResponse;

/**
 * Keeps no etag or opc-request-id, unlike the SDK response.
 */
public final class GetSessionResponse extends BmcResponse {
    private final com.oracle.bmc.bastion.model.Session session;

    public GetSessionResponse(int httpStatusCode, com.oracle.bmc.bastion.model.Session session) {
        super(httpStatusCode);
        this.session = session;
    }

    public com.oracle.bmc.bastion.model.Session getSession() {
        return session;
    }

}
