/*
 * Describes a file in a resource tree by its path in the tree. It can be read, written, deleted
 * and dated. FileResourceFactory hands these out by path, even for files not yet created.
 */
package oracle.dbtools.common.reflect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file of a resource tree, named by its path in the tree.
 */
public interface FileResource {
	String path();

	/**
	 * @return true if the file existed and was deleted
	 */
	boolean delete() throws IOException;

	/**
	 * @return the time of the last change in milliseconds since the epoch, 0 if unknown
	 */
	long lastModified();

	InputStream inputStream() throws IOException;

	OutputStream outputStream() throws IOException;
}
