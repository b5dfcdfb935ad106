/*
 * Pushes one JSON change message to a given list of websocket sessions. The message is serialized
 * once and sent as text to each session in turn. A send that fails is logged at fine level and
 * does not stop delivery to the remaining sessions.
 */
package oracle.dbtools.websocket.baas;

import jakarta.json.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

import javax.websocket.Session;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.websocket.cqn.BroadcastService;
import oracle.dbtools.websocket.cqn.QueryInfo;

public class BAASPushBroadcast extends BroadcastService {

    private final QueryInfo query;

    public BAASPushBroadcast(QueryInfo query, Log log) {
        super(log);
        this.query = query;
    }

    @Override
    public void broadcast(ArrayList<Session> allowed, Object message) {
        // The message must be a JsonObject, as built by the change-capture code. It is converted
        // to a string once, outside the loop.
        String msg = ((JsonObject)message).toString();

        for(Session s : allowed) {
            try {
                s.getBasicRemote().sendText(msg);
            } catch (IOException e) {
                log.fine(e);
            }
        }
    }
}
