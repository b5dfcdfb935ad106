package oracle.dbtools.app.injection0;

/**
 * The predefined PL/SQL exceptions that the analysis tracks.
 */
enum PlsqlException {
	/** Raised where a value does not convert to the type it must take. */
	VALUE_ERROR
}
