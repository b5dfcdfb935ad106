package oracle.dbtools.http.versioning;

/**
 * Where a version of an API is in its life.
 */
public enum APIVersionLifecycle {
	/**
	 * The current version.
	 */
	ACTIVE,
	/**
	 * An older version, served until its termination date.
	 */
	DEPRECATED
}
