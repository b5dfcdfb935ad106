/*
 * Base for listeners bound to one query. It holds the QueryInfo, a BroadcastService, a push or
 * pull type, and a callback for socket close. onSocketClose hands the listener itself to that
 * callback, so the owner of the registration decides whether to drop it.
 */
package oracle.dbtools.websocket.cqn;

import java.util.function.Consumer;

import oracle.dbtools.plugin.api.logging.Log;

public abstract class QueryListener {

    protected final Consumer<QueryListener> clientCloseCallback;
    protected final BroadcastService broadcastService;
    protected final QueryInfo queryInfo;
    protected final Log log;
    protected final Type listenerType;

    public enum Type {
        PUSH,
        PULL
    }

    /**
     * The close callback must be non-null, because onSocketClose calls it without a check.
     */
    protected QueryListener(
            QueryInfo query,
            BroadcastService broadcastService,
            Consumer<QueryListener> onSocketClose,
            Type ltype,
            Log log) {

        this.broadcastService = broadcastService;
        this.queryInfo = query;
        this.log = log;
        this.clientCloseCallback = onSocketClose;
        this.listenerType = ltype; 
    }

    public BroadcastService getBroadcastService() {
        return broadcastService;
    }

    public QueryInfo getQueryInfo() {
        return queryInfo;
    }

    /**
     * Passes this listener, not its query, so the callback can inspect the listener's broadcast
     * service.
     */
    public void onSocketClose() {
        clientCloseCallback.accept(this);
    }

    public Type getListenerType() {
        return listenerType;
    }
}
