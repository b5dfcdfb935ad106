/*
 * Reads a boolean request parameter leniently, falling back to a default when it is absent or
 * blank.
 */
package oracle.dbtools.crest.servlets;

/**
 * Helpers for the request parameters of the data modeler web services.
 */
public class DMWUtil {

	private DMWUtil() {
	}

	/**
	 * "true" or "y" (any case) or "1" give true (the task links of StatusLogger say
	 * {@code ?cancel=y}), any other text false; a missing or empty value gives the default.
	 */
	public static boolean getBoolean(String value, boolean defaultValue) {
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		// The value is trimmed first, so " Y " gives true, while yes or 2 give false.
		String v = value.trim();
		return "true".equalsIgnoreCase(v) || "y".equalsIgnoreCase(v) || "1".equals(v);
	}
}
