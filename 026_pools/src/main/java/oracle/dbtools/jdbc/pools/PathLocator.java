/*
 * Gives the folder that holds a pool's configuration, for locators whose pool is set up in a
 * folder.
 */
package oracle.dbtools.jdbc.pools;

import java.nio.file.Path;

/**
 * A pool locator whose pool is configured in a folder.
 */
public interface PathLocator {
	Path getPoolFolder();
}
