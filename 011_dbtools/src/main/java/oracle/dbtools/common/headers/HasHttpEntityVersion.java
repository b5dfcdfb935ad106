package oracle.dbtools.common.headers;

/**
 * Something read from an HTTP resource, that knows the version of that resource.
 */
public interface HasHttpEntityVersion {
	/**
	 * @return the version of the resource, {@link HttpEntityVersion#NO_VERSION} when unknown
	 */
	HttpEntityVersion entityVersion();
}
