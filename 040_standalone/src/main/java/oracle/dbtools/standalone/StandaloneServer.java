/*
 * Wraps a Jetty Server and tracks its lifecycle in an AtomicReference, starting in STARTED. join
 * blocks on Jetty and moves the state to JOINED. close moves STARTED or JOINED to STOPPED, so only
 * the thread that wins that change stops Jetty. mongoServerConnector searches the server's
 * connectors, and newServer hands out the configuration builder used to create servers.
 */
package oracle.dbtools.standalone;

import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import oracle.dbtools.plugin.api.logging.Log;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

public class StandaloneServer implements AutoCloseable {

    private final URI base;
    private final Log log;
    private final Server server;
    private final AtomicReference<State> state;

    public enum State {
        JOINED, STARTED, STOPPED
    }

    StandaloneServer(Log log, URI base, Server server) {
        this.log = log;
        this.base = base;
        this.server = server;
        this.state = new AtomicReference<>(State.STARTED);
    }

    /**
     * The base URI for the root URL.
     * @return the base URI for the root URL
     */
    public URI base() {
        return base;
    }

    @Override
    public void close() {
        // Two compareAndSet calls cover both live states. A second close, or a close racing
        // another, finds STOPPED and does nothing. Stop failures are logged as warnings and not
        // thrown, so try-with-resources does not fail because of them.
        if (state.compareAndSet(State.STARTED, State.STOPPED) ||
            state.compareAndSet(State.JOINED, State.STOPPED)) {
            try {
                server.stop();
            } catch (Exception e) {
                log.warning(e);
            }
        }
    }

    /**
     * Waits for Server to exit.
     * @return this {@code StandaloneServer} instance
     * @throws StandaloneException  In case of another server thread interrupting this one.
     */
    public StandaloneServer join() throws StandaloneException {
        // Only the first join from STARTED blocks. Later calls, or a join after close, return at
        // once. The state stays JOINED after Jetty exits, so close can still run stop.
        if (state.compareAndSet(State.STARTED, State.JOINED)) {
            try {
                server.join();
            } catch (InterruptedException e) {
                // An interrupt while waiting is rethrown as StandaloneException with the
                // ERR_COULD_NOT_START key and the interrupt's message.
                throw new StandaloneException("ERR_COULD_NOT_START", e, e.getMessage());
            }
        }
        return this;
    }
    
    public ServerConnector mongoServerConnector() {
        for (Connector c: server.getConnectors()) {
            if (c instanceof ServerConnector) {
                ServerConnector sc = (ServerConnector)c;
                // Handle with mongo protocol detection
                List<String> protocols = sc.getProtocols();
                // Returns the first ServerConnector whose protocol list contains "mongo".
                // Connectors of other types are skipped.
                if (protocols.contains("mongo")) {
                    return sc;
                }
            }
        }
        // Null means no connector serves the mongo protocol, so callers must check for it.
        return null;
    }

    /**
     * The state.
     * @return state
     */
    public State state() {
        return state.get();
    }

    public static StandaloneConfiguration.Builder newServer() {
        return StandaloneConfiguration.builder();
    }
}
