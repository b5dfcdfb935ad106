/*
 * Probes a port by binding a throwaway server socket and closing it at once.
 */
package oracle.dbtools.standalone;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Socket checks.
 */
final class Sockets {

    private Sockets() {
    }

    /**
     * True when the port cannot be bound on any local address.
     */
    static boolean isPortInUse(int port) {
        return isPortInUse(port, null);
    }

    /**
     * True when the port cannot be bound on the address; a null address means any local address.
     */
    static boolean isPortInUse(int port, InetAddress address) {
        // Any IOException counts as in use, not only a bind conflict. Reuse-address is set before
        // bind, so a port held in TIME_WAIT still counts as free.
        try (ServerSocket socket = new ServerSocket()) {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(address, port));
            return false;
        } catch (IOException e) {
            return true;
        }
    }
}
