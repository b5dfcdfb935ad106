/*
 * getType always returns null, so a caller gets no type from this class.
 */
package oracle.dbtools.crest.model.design;

public class FontObject {

	public String getType() {
		return null;
	}
}
