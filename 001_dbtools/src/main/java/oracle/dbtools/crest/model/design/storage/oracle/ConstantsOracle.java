/*
 * YES and NO string constants with a check against them; the private constructor stops
 * instantiation.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * Values of the Oracle storage properties.
 */
public class ConstantsOracle {

	public static final String YES = "YES"; //$NON-NLS-1$

	public static final String NO = "NO"; //$NON-NLS-1$

	private ConstantsOracle() {
	}

	/** Whether the value is one of the yes / no values (exactly "YES" or "NO"). */
	public static boolean checkYesNo(String value) {
		// The constants are on the left, so null gives false rather than throwing; matching is
		// case-sensitive.
		return YES.equals(value) || NO.equals(value);
	}

	public static boolean checkNoneYesNo(String name) {
		return false;
	}
}
