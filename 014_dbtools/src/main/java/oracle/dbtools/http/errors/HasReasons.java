/*
 * Lets a type expose the reasons that explain it as an Iterable.
 */
package oracle.dbtools.http.errors;

/**
 * Something that explains itself with one or more reasons.
 */
public interface HasReasons {

	Iterable<oracle.dbtools.common.errors.Reason> reasons();
}
