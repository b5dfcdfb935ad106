package oracle.dbtools.crest.model;

import java.io.IOException;

import oracle.dbtools.crest.model.design.Design;

/**
 * A class implementing the <code>StorableObject</code> interface denotes that
 * the implementing object corresponds to an object stored somewhere.
 */
public interface StorableObject
{
	/**
	 * Returns the path relative to the design path the corresponding entity
	 * is stored in.
	 */
	public String getStoragePath() throws IOException;

	/**
	 * Returns the name of the file the corresponding entity is stored in.
	 */
	public String getStorageName() throws IOException;

	/**
	 * Returns the name of the corresponding entity.
	 */
	public String getName();

	/**
	 * Returns the design the corresponding entity belongs to.
	 */
	public Design getDesign();

	/**
	 * Specifies whether the corresponding entity has been changed compared to the
	 * stored object.
	 */
	public boolean isDirty();

	/**
	 * Marks whether the entity differs from its stored form.
	 */
	public void setDirty(boolean value);

	/**
	 * Optimization to distinguish objects for being lazily loaded
	 */
	public boolean isLoadedCompletely();
	/**
	 * Records whether the entity has been fully loaded rather than partly loaded.
	 */
	public void setLoadedCompletely(boolean value);
}
