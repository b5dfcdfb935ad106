package oracle.dbtools.crest.exports.ddl;

/**
 * Builds the DDL of an error handler.
 */
public class SSBErrorHandler {

	public static Object createInstanceWithErrorLabel(Object object) {
		return null;
	}
}
