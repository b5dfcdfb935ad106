/*
 * Lists the object kinds that can be enabled and parses them from loosely written text.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

/**
 * The kinds of database object that can be enabled as resources.
 */
public enum JDBCObjectType {
	TABLE, VIEW, DUALITYVIEW, PACKAGE, PROCEDURE, FUNCTION, MVIEW;

	/**
	 * The kind named by text, ignoring case and a separating space or underscore, for example
	 * "DUALITY VIEW"; null when text is null.
	 *
	 * @throws IllegalArgumentException when text names no kind
	 */
	public static JDBCObjectType value(String text) {
		if (text == null) {
			return null;
		}
		// Trims, upper-cases in the root locale, then removes spaces and underscores. Example: "
		// duality_view " becomes "DUALITYVIEW"; text that reduces to no constant makes valueOf
		// throw.
		return valueOf(text.trim().toUpperCase(java.util.Locale.ROOT).replace(" ", "").replace("_", ""));
	}
}
