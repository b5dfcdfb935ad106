/*
 * Three getters that always answer null or false; the class keeps no state.
 */
package oracle.dbtools.crest.util;

public class SubstitutionPattern {

	public String getSourceString() {
		return null;
	}

	public boolean isCaseSensitive() {
		return false;
	}

	public Object getReplacementString() {
		return null;
	}
}
