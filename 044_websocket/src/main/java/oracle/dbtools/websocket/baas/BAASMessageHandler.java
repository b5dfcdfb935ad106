/*
 * Handles the JSON control messages of one websocket session. A message whose "status" is 1
 * subscribes and any other value unsubscribes. Subscribing builds a BAASQuery from the message,
 * asks the shared registrations for its listener and adds this session to that listener's
 * broadcast service. The subscription is recorded by queryId in a map that is also published in
 * the session's user properties. Unsubscribing, and closing the session, remove the session from
 * the broadcast service and call the listener's onSocketClose. Each outcome is sent back to the
 * client as a small JSON text.
 */
package oracle.dbtools.websocket.baas;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.websocket.Session;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.websocket.cqn.BroadcastService;
import oracle.dbtools.websocket.cqn.QueryInfo;
import oracle.dbtools.websocket.cqn.QueryListener;
import oracle.dbtools.websocket.cqn.QueryRegistrations;
import oracle.dbtools.websocket.handlers.MessageHandlerBase;

public class BAASMessageHandler implements MessageHandlerBase {
  private final Session session;
  private final Log log;
  private final QueryRegistrations registers;
  /**
   * Maps each client-chosen queryId to the query built for it; it is a plain HashMap with no
   * locking of its own.
   */
  private final HashMap<Integer, QueryInfo> subscriptions;
  
  public BAASMessageHandler(Session session, QueryRegistrations registrations, Log log) {
      this.session = session;
      this.registers = registrations;
      this.log = log;
      this.subscriptions = new HashMap<Integer, QueryInfo>();
      // The same map object is stored under "subscriptions", so later puts and removes here are
      // visible through the session's user properties.
      session.getUserProperties().put("subscriptions", subscriptions);
  }

  @Override
  public void onClose() {
	  // An explicit iterator is used so entries can be removed during the loop; an entry whose
	  // listener removal failed is left in the map.
	  for(Iterator<Map.Entry<Integer, QueryInfo>> it = subscriptions.entrySet().iterator(); it.hasNext();) {
		  Map.Entry<Integer, QueryInfo> querySet = it.next();
		  QueryInfo query = querySet.getValue();
		  if(removeQueryListener(query)) it.remove();
	  }
  }

  @Override
  public void onMessage(String message) {
      JsonReader jsonReader = Json.createReader(new StringReader(message));
      JsonObject object = jsonReader.readObject();
      // A missing "status" makes getInt throw, and any value other than 1 (0, 2, -1) is treated as
      // an unsubscribe request.
      if(object.getInt("status") == 1) doSubscribe(object);
      else doUnsubscribe(object);
  }
  
  private void respondBack(String message){
      try {
          session.getBasicRemote().sendText(message);
      } catch (IOException e) {
    	  log.severe("Failed to respond: " + e.getMessage());
      }
  }
  
  private void doSubscribe(JsonObject queryObject) {
	  int queryId;
	  String response;
	  try {
		  // Jakarta JSON getInt throws NullPointerException when the key is absent, which is the
		  // case this catch turns into a "Missing QueryId" reply.
		  queryId = queryObject.getInt("queryId");
	  } catch(NullPointerException e) {
		response = "{\"error\": \"Missing QueryId\"}";
	    respondBack(response);
	    return;
	  }
	  
	  // A queryId that is already in use is rejected before any database work, so one session
	  // cannot hold two subscriptions under the same id.
	  if(subscriptions.containsKey(queryId)) {
        response = "{\"error\": \"Query already subscribed\", \"queryId\": %d}".formatted(queryId);
	    respondBack(response);
	    return;
	  }

      try(Connection conn = registers.getConnection()) {
    	  QueryInfo query = new BAASQuery.Builder()
    			  .setSchema(registers.getSchema())
    			  .setPayload(queryObject)
    			  .build();

    	  QueryListener listener = registers.get(query);
          BroadcastService service = listener.getBroadcastService();
          service.registerClient(session);
          
          // The map entry is added only after the listener lookup and client registration succeed,
          // so a failed subscribe leaves no entry behind.
          subscriptions.put(queryId, query);
          response = "{\"success\": 1, \"queryId\": %d}".formatted(queryId);
      } catch(SQLException | ExecutionException e) {
    	  response = "{\"error\": \"Failed to subscribe to Query\", \"queryId\": %d}".formatted(queryId);
    	  log.info("subscribe exception:: "+queryId);
          log.info(e);
      }
      respondBack(response);
  }
  
  private void doUnsubscribe(JsonObject queryObject) {
	  int queryId;
	  QueryInfo query;
	  String response;
	  try {
	      queryId = queryObject.getInt("queryId");
	      // An absent key and an unknown id both raise NullPointerException so they share one
	      // error path; for example, unsubscribing queryId 7 when it was never subscribed logs
	      // "Query: 7 Not Found" and replies "query not found".
	      query = subscriptions.get(queryId);
	      if(query == null) throw new NullPointerException("Query: %d Not Found".formatted(queryId));
	  } catch(NullPointerException e) {
	      log.fine(e.getMessage());
	      response = "{\"error\": \"query not found\"}";
	      respondBack(response);
	      return;
	  }

      // The entry is removed only when listener removal succeeded; otherwise it stays, so onClose
      // tries to remove it again.
      if(removeQueryListener(query)) {
    	  subscriptions.remove(queryId);
    	  response = "{\"success\": 1, \"queryId\": %d}".formatted(queryId);
      } else {
    	  response = "{\"error\": \"Failed to subscribe to Query\", \"queryId\": %d}".formatted(queryId);
      }
      respondBack(response);
  }
  
  private boolean removeQueryListener(QueryInfo query) {
	  // The queryId is read back from the stored request payload and is used only in the log line.
	  int queryId = ((JsonObject) query.getPayload()).getInt("queryId");
      try {
    	  QueryListener listener = registers.get(query);
          BroadcastService service = listener.getBroadcastService();
          service.removeClient(session);
          // The session is taken out of the broadcast set before the listener is told a socket
          // closed.
          listener.onSocketClose();
          return true;
      } catch(ExecutionException e) {
    	  log.info("unsubscribe exception:: "+queryId);
          log.info(e);
      }
      return false;
  }
}
