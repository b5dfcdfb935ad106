package oracle.dbtools.common.reflect;

import java.io.IOException;

/**
 * Gives the files of a resource tree by path.
 */
@FunctionalInterface
public interface FileResourceFactory {
	/**
	 * @return the file of the path, which need not exist yet
	 */
	FileResource get(String path) throws IOException;
}
