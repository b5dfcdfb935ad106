/*
 * Endpoint configurator for the realtime WebSocket. During the handshake it decodes the claims
 * section of the authToken query parameter into the endpoint's user properties. It creates every
 * WebSocketHandler from the shared Services and refuses any other endpoint class.
 */
package oracle.dbtools.websocket;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.plugin.api.logging.Log;

public class WebSocketConfigurator extends ServerEndpointConfig.Configurator {

  private final Log log;
  private final Services services;

  WebSocketConfigurator(Services services) {
    this.services = services;
    this.log = services.acquire(Log.class);
  }

  @Override
  public void modifyHandshake(ServerEndpointConfig sec,
                              HandshakeRequest request,
                              HandshakeResponse response) {
    // Parameter map values are lists of strings, and only the first authToken value is used.
    Iterator authList =  ((List)request.getParameterMap().get("authToken")).iterator();

    // Claims are recorded only when the handshake carries a user principal as well as a token,
    // such as the one WSEntryFilter's wrapper supplies.
    if ((request.getUserPrincipal() != null) && authList.hasNext()) {
      String authToken = (String)authList.next();
      // split takes a regex, so the dot is escaped. parts[1] is the middle of
      // header.payload.signature.
      String[] parts = authToken.split("\\.");

      // the token's payload section, base64url encoded JSON
      JsonObject payload = Json.createReader(new ByteArrayInputStream(Base64.getUrlDecoder().decode(parts[1])))
        .readObject();

      // The decoded JsonObject is stored under Authenticated, where the endpoint can read it from
      // its EndpointConfig user properties.
      sec.getUserProperties().put("Authenticated", payload);
    }
  }

  @Override
  public <T> T getEndpointInstance(Class<T> clazz) throws InstantiationException {
    if (clazz.equals(WebSocketHandler.class)) {
      return (T) new WebSocketHandler(log, services);
    }

    throw new InstantiationException("Cannot instantiate WebSocket endpoint: "
                                     + clazz.getName());
  }
}
