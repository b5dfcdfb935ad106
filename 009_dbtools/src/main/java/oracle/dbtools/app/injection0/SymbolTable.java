package oracle.dbtools.app.injection0;

/**
 * The declarations that the SQL injection analysis has seen.
 */
interface SymbolTable {
	/** The use of the declared symbol as read here, or null where it is not declared. */
	Usage read(String name);
}
