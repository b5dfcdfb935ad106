package oracle.dbtools.common.resources;

/**
 * Resources by path.
 */
public interface Resources {
	/**
	 * @param path the path of the resource, relative to these resources
	 * @return the resource, or <code>null</code> if there is none
	 */
	Resource get(String path);
}
