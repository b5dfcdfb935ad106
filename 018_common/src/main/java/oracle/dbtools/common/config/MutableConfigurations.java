package oracle.dbtools.common.config;

import java.io.IOException;

/**
 * Configurations that can be replaced as a whole.
 */
public interface MutableConfigurations extends Configurations {
	/**
	 * Makes the given configurations the current ones: each is stored, and those no longer
	 * present are removed.
	 */
	void update(Configurations newConfigurations) throws IOException;
}
