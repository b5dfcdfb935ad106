package oracle.dbtools.common.resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * A named piece of content, such as a file packaged with the product.
 */
public interface Resource {
	/**
	 * @return the path of the resource
	 */
	String path();

	/**
	 * @return a new stream of the content, or <code>null</code> if there is none
	 */
	InputStream inputStream() throws IOException;
}
