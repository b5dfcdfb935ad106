package oracle.dbtools.jdv.ddl;

public class Quoting {

	public static String unQuote(String name) {
		return null;
	}

	public static String removeSingleQuotes(String name) {
		return null;
	}

	public static boolean isValidIdentifier(String name) {
		return false;
	}

	public static boolean isMixedCase(String name) {
		return false;
	}

	public static boolean isQuoted(String name) {
		return false;
	}
}
