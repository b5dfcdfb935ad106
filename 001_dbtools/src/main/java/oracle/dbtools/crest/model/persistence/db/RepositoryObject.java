/*
 * Contract a model object meets to be kept in a repository: its two IDs, whether the current user
 * holds it checked out, and a dirty flag callers can set.
 */
package oracle.dbtools.crest.model.persistence.db;

/**
 * An object that can be kept in a design repository, where it is checked out for writing.
 */
public interface RepositoryObject {

	/** The object's ID in the repository; null when it is not kept in one. */
	String getRepositoryOID();

	/** The ID of the object's version in the repository. */
	String getRepositoryOVID();

	/** Whether the current user has the object checked out. */
	boolean isCheckedOutByMe();

	void setDirty(boolean dirty);
}
