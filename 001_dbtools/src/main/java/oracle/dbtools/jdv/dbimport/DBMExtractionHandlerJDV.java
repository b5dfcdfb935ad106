/*
 * Holds no state; its no-argument constructor does nothing beyond creating an instance.
 */
package oracle.dbtools.jdv.dbimport;

/**
 * The import of JSON-relational duality views from a database: the handler of each object kind
 * (MOHJDViewHandler for the views) is made with it.
 */
public class DBMExtractionHandlerJDV {

	public DBMExtractionHandlerJDV() {
	}
}
