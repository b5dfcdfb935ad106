// Stand-in for the Mongo listener maker's oracle.ml.DatabaseServices: the database services behind a Mongo connection.
package oracle.ml;

public interface DatabaseServices {

    /**
     * The host of the database these services connect to.
     */
    String getHost();
}
