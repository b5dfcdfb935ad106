/*
 * Keeps the set of websocket sessions subscribed to one query, with every access guarded by a
 * ReentrantLock. Subclasses supply broadcast, which receives the subset of sessions allowed to see
 * a given message. getSubscribers returns a copy, so callers can iterate without holding the lock
 * while the set changes.
 */
package oracle.dbtools.websocket.cqn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.websocket.Session;

import oracle.dbtools.plugin.api.logging.Log;

public abstract class BroadcastService {
    /**
     * As a HashSet it never holds a session twice, and the order of the copies made from it is not
     * defined.
     */
    private final Set<Session> wsConn = new HashSet<Session>();
    private final Lock lock;
    protected final Log log;
    public BroadcastService(Log log) {
        this.log = log;
        this.lock = new ReentrantLock();
    }

    public boolean IsEmpty() {
        this.lock.lock();
        try{
            return wsConn.isEmpty();
        } finally{
            this.lock.unlock();
        }
    }

    public ArrayList<Session> getSubscribers() {
        this.lock.lock();
        try {
            // Returns a new list, so later register or remove calls do not change a list a caller
            // already holds.
            return new ArrayList<>(wsConn);
        } finally {
            this.lock.unlock();
        }
    }

    public void registerClient(Session session) {
        this.lock.lock();
        try {
            if(!wsConn.contains(session)) {
                wsConn.add(session);
            }
        } finally {
            this.lock.unlock();
        }
    }

    public void removeClient(Session session) {
        this.lock.lock();
        try {
            if(wsConn.contains(session)) {
                wsConn.remove(session);
            }
        } finally {
            this.lock.unlock();
        }
    }

    //Need to override this method in each BroadCastService
    public abstract void broadcast(ArrayList<Session> allowed, Object message);

}
