// Stand-in for the Mongo listener maker's connection factory: makes the Jetty connection of each
// client accepted on the Mongo port, under the protocol "mongo". The stand-in does not speak the
// Mongo wire protocol and has no database services: a connection is closed once its client sends
// anything.
package oracle.ml.jetty;

import java.io.IOException;

import org.eclipse.jetty.io.Connection;
import org.eclipse.jetty.io.EndPoint;
import org.eclipse.jetty.server.AbstractConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.util.BufferUtil;

import oracle.ml.MongoContext;

public class MongoConnectionFactory extends AbstractConnectionFactory {

    public MongoConnectionFactory() {
        super("mongo");
    }

    @Override
    public Connection newConnection(Connector connector, EndPoint endPoint) {
        return configure(new MongoConnection(endPoint, connector.getExecutor()) {
            @Override
            public void onOpen() {
                super.onOpen();
                fillInterested();
            }

            @Override
            public void onFillable() {
                try {
                    if (getEndPoint().fill(BufferUtil.allocate(1024)) == 0) {
                        fillInterested();
                        return;
                    }
                } catch (IOException e) {
                    // closed below
                }
                close();
            }

            @Override
            public MongoContext getMongoContext() {
                return null;
            }
        }, connector, endPoint);
    }
}
