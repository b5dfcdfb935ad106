// Stand-in for the Mongo listener maker's oracle.ml.jetty.MongoConnection: the Jetty connection speaking the Mongo wire protocol.
package oracle.ml.jetty;

import java.util.concurrent.Executor;

import oracle.ml.MongoContext;

import org.eclipse.jetty.io.AbstractConnection;
import org.eclipse.jetty.io.EndPoint;

public abstract class MongoConnection extends AbstractConnection {

    protected MongoConnection(EndPoint endPoint, Executor executor) {
        super(endPoint, executor);
    }

    /**
     * The Mongo state of this connection, null before the connection is established.
     */
    public abstract MongoContext getMongoContext();
}
