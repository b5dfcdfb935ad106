package oracle.dbtools.rest.script.model;

/**
 * A condition a request's statements are run under.
 */
public interface Condition {

	/**
	 * The condition's text.
	 */
	String getText();
}
