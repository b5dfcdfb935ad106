// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.responses.CreateSessionResponse: a bastion session being created, with the work request creating it.
package com.oracle.bmc.bastion.responses;

import com.oracle.bmc.responses.BmcResponse;

/**
 * Keeps no etag or opc-request-id, both of which the SDK response carries.
 */
public final class CreateSessionResponse extends BmcResponse {
    private final String opcWorkRequestId;
    private final com.oracle.bmc.bastion.model.Session session;

    public CreateSessionResponse(int httpStatusCode, String opcWorkRequestId, com.oracle.bmc.bastion.model.Session session) {
        super(httpStatusCode);
        this.opcWorkRequestId = opcWorkRequestId;
        this.session = session;
    }

    public String getOpcWorkRequestId() {
        return opcWorkRequestId;
    }

    public com.oracle.bmc.bastion.model.Session getSession() {
        return session;
    }

}
