/*
 * Carries a user's decision on a client together with the approval id. It also carries a pending
 * approval id that is set after construction and is the only mutable field. A null status means no
 * decision yet: the client-credentials grant of the token endpoint creates an approval in that
 * case and refuses any status other than APPROVED.
 */
package oracle.dbtools.oauth;

import java.math.BigDecimal;

/**
 * A user's decision on a client's request for access.
 */
public class OAuthApproval {
    private final OAuthProviderImpl.Status status;
    private final BigDecimal id;
    private final String username;
    /**
     * Null until setPendingId is called.
     */
    private BigDecimal pendingId;

    /**
     * @param status   the decision, null when the user has not made one
     * @param id       the approval id
     * @param username the user
     */
    public OAuthApproval(OAuthProviderImpl.Status status, BigDecimal id, String username) {
        this.status = status;
        this.id = id;
        this.username = username;
    }

    public OAuthProviderImpl.Status getStatus() {
        return status;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * @return the pending approval made with this approval, or null
     */
    public BigDecimal getPendingId() {
        return pendingId;
    }

    public void setPendingId(BigDecimal pendingId) {
        this.pendingId = pendingId;
    }

    @Override
    public String toString() {
        return "OAuthApproval [status=" + status + ", id=" + id + ", username=" + username + ", pendingId=" + pendingId + "]";
    }
}
