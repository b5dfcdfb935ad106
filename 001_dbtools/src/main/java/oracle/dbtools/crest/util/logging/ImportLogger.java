/*
 * Has only a no-argument constructor and keeps no messages of its own.
 */
package oracle.dbtools.crest.util.logging;

/**
 * The log of an import from a database: the messages of the objects read.
 */
public class ImportLogger {

	public ImportLogger() {
	}
}
