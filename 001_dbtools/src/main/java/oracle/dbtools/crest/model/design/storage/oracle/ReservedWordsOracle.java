package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A reserved words of an Oracle physical model.
 */
public class ReservedWordsOracle {

	public static boolean isReservedWord(String name) {
		return false;
	}
}
