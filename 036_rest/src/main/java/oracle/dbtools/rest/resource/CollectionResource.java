/*
 * A two-step contract: Builder gathers ignored fields and a resource bundle, and build returns the
 * resource. generate then writes a given result into the response.
 */
package oracle.dbtools.rest.resource;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A resource rendered from a result, such as the rows of a query, into a response.
 *
 * @param <T> the type of the result
 */
public interface CollectionResource<T> {

	/**
	 * Builds collection resources.
	 */
	interface Builder {

		/**
		 * Returns a wildcard type, so the caller must know which result type it passes to
		 * generate.
		 */
		CollectionResource<?> build();

		/**
		 * Fields of the result left out of the resource; repeated calls add to them.
		 */
		Builder ignoreFields(Iterable<String> fields);

		/**
		 * The name of the resource bundle used to translate texts of the resource, or null.
		 */
		Builder resourceBundle(String resourceBundle);
	}

	/**
	 * Writes the result into the response; the IOException comes from writing.
	 */
	void generate(HttpServletRequest request, HttpServletResponse response, T result) throws IOException;
}
