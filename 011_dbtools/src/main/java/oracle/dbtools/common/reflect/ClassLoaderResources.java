package oracle.dbtools.common.reflect;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;

/**
 * The resources on the class path.
 */
public interface ClassLoaderResources extends Resources {
	/**
	 * @param path a class path resource name, such as <code>ui/index.html</code>
	 * @return every resource of the name on the class path, in class path order
	 */
	Iterable<Resource> getAll(String path);
}
