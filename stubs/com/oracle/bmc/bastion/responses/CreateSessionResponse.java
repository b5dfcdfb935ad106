// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.responses.CreateSessionResponse: a bastion session being created, with the work request creating it.
package com.oracle.bmc.bastion.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class CreateSessionResponse extends BmcResponse {
    private final String opcRequestId;
    private final String opcWorkRequestId;
    private final String etag;
    private final com.oracle.bmc.bastion.model.Session session;

    public CreateSessionResponse(int httpStatusCode, Map<String, List<String>> headers, String opcRequestId, String opcWorkRequestId, String etag, com.oracle.bmc.bastion.model.Session session) {
        super(httpStatusCode, headers);
        this.opcRequestId = opcRequestId;
        this.opcWorkRequestId = opcWorkRequestId;
        this.etag = etag;
        this.session = session;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getOpcWorkRequestId() {
        return opcWorkRequestId;
    }

    public String getEtag() {
        return etag;
    }

    public com.oracle.bmc.bastion.model.Session getSession() {
        return session;
    }

}
