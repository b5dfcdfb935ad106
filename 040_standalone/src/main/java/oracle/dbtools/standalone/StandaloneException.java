/*
 * An IOException whose message is formatted from a StandaloneMessages key at construction; the key
 * is kept for callers that tell failures apart.
 */
package oracle.dbtools.standalone;

import java.io.IOException;

/**
 * A failure of the standalone server, with a message from {@link StandaloneMessages}.
 */
public class StandaloneException extends IOException {

    private final String messageId;

    /**
     * @param messageId the key of the message in the StandaloneMessages bundle
     * @param cause     the cause, may be null
     * @param arguments the message arguments
     */
    public StandaloneException(String messageId, Throwable cause, Object... arguments) {
        super(StandaloneMessages.format(messageId, arguments), cause);
        // Callers compare this key, not the formatted text, which already includes the arguments.
        this.messageId = messageId;
    }

    /**
     * The key of the message in the StandaloneMessages bundle.
     */
    public String messageId() {
        return messageId;
    }

    private static final long serialVersionUID = 1L;
}
