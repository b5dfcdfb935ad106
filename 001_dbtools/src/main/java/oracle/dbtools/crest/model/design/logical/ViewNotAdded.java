/*
 * A type whose constructor takes a name and a value and stores neither.
 */
package oracle.dbtools.crest.model.design.logical;

public class ViewNotAdded {

	public ViewNotAdded(String name, String value) {
	}
}
