// Stand-in for the Mongo listener maker's oracle.ml.MongoSharedServices: services shared by the Mongo connections of a database.
package oracle.ml;

public interface MongoSharedServices {

    DatabaseServices getDatabaseServices();
}
