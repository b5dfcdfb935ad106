// Stand-in for the Oracle JDBC driver's oracle.jdbc.aq.AQDequeueOptions: options for dequeuing
// messages from an advanced queue.
package oracle.jdbc.aq;

public class AQDequeueOptions {
    public enum VisibilityOption {
        ON_COMMIT, IMMEDIATE
    }

    private String consumerName;
    private boolean retrieveMessageId;
    private VisibilityOption visibility = VisibilityOption.ON_COMMIT;
    private int wait = -1;

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public void setRetrieveMessageId(boolean retrieveMessageId) {
        this.retrieveMessageId = retrieveMessageId;
    }

    public void setVisibility(VisibilityOption visibility) {
        this.visibility = visibility;
    }

    /** Seconds to wait for a message; 0 returns at once, -1 waits forever. */
    public void setWait(int wait) {
        this.wait = wait;
    }
}
