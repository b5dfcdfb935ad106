package oracle.dbtools.common.util;

import java.io.IOException;

/**
 * A resource read from a store, such as a file, that can be read again to pick up changes.
 */
public interface RefreshableResource {

	/**
	 * Reads the resource again; on failure the content read before is kept.
	 *
	 * @throws IOException if the resource cannot be read
	 */
	void refresh() throws IOException;
}
