/*
 * A type whose only method returns a null ID.
 */
package oracle.dbtools.crest.model.design.relational;

public class Join {

	public String getID() {
		return null;
	}
}
