package oracle.dbtools.common.errors;

/**
 * Marks an error that makes a service unavailable, and tells which kind of error it is.
 */
public interface ServiceUnavailableTrait {
	/**
	 * @return the kind of error
	 */
	ServiceUnavailableError error();
}
