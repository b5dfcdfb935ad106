/*
 * Creates one APIVersions with the class and returns it from every instance() call; the private
 * constructor blocks any other instance.
 */
package oracle.dbtools.rest.versioning;

/**
 * The registry of API versions the product knows, shared by all API descriptions.
 */
final class StaticAPIVersions {

	private StaticAPIVersions() {
	}

	static APIVersions instance() {
		return INSTANCE;
	}

	private static final APIVersions INSTANCE = new APIVersionsImpl();
}
