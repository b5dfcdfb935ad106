/*
 * Lets a dispatch score declare itself a built-in XML resource, which ends the chooser's search.
 */
package oracle.dbtools.dispatch;

public interface XMLResourceType {
	public boolean isBuiltInXMLResource();
}
