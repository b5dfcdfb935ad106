// Stand-in for the Mongo listener maker's oracle.ml.MongoContext: the state of one Mongo wire protocol connection.
package oracle.ml;

public interface MongoContext {

    /**
     * The shared services of the connection's database, null before the connection is bound to one.
     */
    MongoSharedServices getSharedServices();
}
