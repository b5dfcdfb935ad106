/*
 * Websocket text-message handler that also receives a close notification.
 */
package oracle.dbtools.websocket.handlers;

import javax.websocket.MessageHandler;

public interface MessageHandlerBase extends MessageHandler.Whole<String> {

    void onClose();

    @Override
    void onMessage(String message);
}
