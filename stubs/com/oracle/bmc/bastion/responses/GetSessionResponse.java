// Stands in for the OCI Java SDK's com.oracle.bmc.bastion.responses.GetSessionResponse: a bastion session read.
package com.oracle.bmc.bastion.responses;

import java.util.List;
import java.util.Map;

import com.oracle.bmc.responses.BmcResponse;

public final class GetSessionResponse extends BmcResponse {
    private final String opcRequestId;
    private final String etag;
    private final com.oracle.bmc.bastion.model.Session session;

    public GetSessionResponse(int httpStatusCode, Map<String, List<String>> headers, String opcRequestId, String etag, com.oracle.bmc.bastion.model.Session session) {
        super(httpStatusCode, headers);
        this.opcRequestId = opcRequestId;
        this.etag = etag;
        this.session = session;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getEtag() {
        return etag;
    }

    public com.oracle.bmc.bastion.model.Session getSession() {
        return session;
    }

}
