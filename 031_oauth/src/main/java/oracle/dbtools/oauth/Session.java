/*
 * Pairs a session id with its state, which is the user's principal in text form that the token
 * endpoint turns back into a principal; toString shows only the id.
 */
package oracle.dbtools.oauth;

import java.math.BigDecimal;

/**
 * A user session of an approval: its id and its state (the text form of the user's principal).
 */
public class Session {
    private final BigDecimal id;
    private final String state;

    public Session(BigDecimal id, String state) {
        this.id = id;
        this.state = state;
    }

    public BigDecimal id() {
        return id;
    }

    public String state() {
        return state;
    }

    @Override
    public String toString() {
        return "Session [id=" + id + "]";
    }
}
