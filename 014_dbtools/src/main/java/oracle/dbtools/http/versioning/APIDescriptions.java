package oracle.dbtools.http.versioning;

import java.util.Map;
import java.util.Set;

/**
 * The versioned APIs served.
 */
public interface APIDescriptions {

	/**
	 * The API with the given name, or null.
	 */
	APIDescription api(String name);

	Set<String> names();

	/**
	 * The enabled APIs by their base paths.
	 */
	Map<String, APIDescription> basePathMap();
}
