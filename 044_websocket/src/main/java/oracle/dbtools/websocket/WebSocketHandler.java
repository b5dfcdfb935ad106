/*
 * WebSocket endpoint that hands each session's messages to a handler chosen by the
 * MessageHandlerFactory from Services. Errors and closes are only logged at info level, apart from
 * forwarding the close to that handler.
 */
package oracle.dbtools.websocket;

import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.websocket.handlers.MessageHandlerBase;
import oracle.dbtools.websocket.handlers.MessageHandlerFactory;

public class WebSocketHandler extends Endpoint {

  /**
   * Set in onOpen, one per instance. onClose dereferences it, so onClose depends on onOpen having
   * run for the same instance.
   */
  private MessageHandlerBase mHandler;
  private final Log log;
  private final Services services;

  WebSocketHandler(Log log, Services services) {
    this.log = log;
    this.services = services;
  }

  @Override
  public void onOpen(Session session, EndpointConfig config) {
    final MessageHandlerFactory handlerFactory = services.acquire(MessageHandlerFactory.class);
    this.mHandler = handlerFactory.getHandler(session);
    session.addMessageHandler(this.mHandler);
  }

  @Override
  public void onError(Session session, Throwable throwable) {
    log.info("handler error:: " + throwable.getMessage());
  }

  @Override
  public void onClose(Session session, CloseReason closeReason) {
    // Lets the per-session handler react to the close before the reason is logged.
    this.mHandler.onClose();
    log.info("handler close:: " + closeReason.toString());
  }
}
