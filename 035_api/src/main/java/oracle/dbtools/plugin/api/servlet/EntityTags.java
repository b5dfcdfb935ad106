/*
 * Works with EntityTag. builder and entityTag(String) make tags from text, while parse and
 * entityTag(request, header) read header forms, where a wildcard gives null. etag and
 * validatePrecondition check a resource's tag against the request's If-Match and If-None-Match
 * conditions. etag takes a HasGetMethod so the tag can come from the handler's own GET, and a
 * false result means the response has already been written.
 */
package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Generates entity tags and checks the conditional request headers ({@code If-Match},
 * {@code If-None-Match}) against them.
 */
public interface EntityTags {

	/**
	 * How the entity tag of a resource is worked out.
	 */
	enum EntityTagType {
		/**
		 * The resource has no entity tag.
		 */
		NONE,
		/**
		 * A hash of the representation.
		 */
		HASH,
		/**
		 * A hash of the representation, with preconditions checked only for reads and creation.
		 */
		HASH_NATIVE,
		/**
		 * The result of a query.
		 */
		QUERY
	}

	/**
	 * Use this for tags that need a value kept as given or a weak strength, which
	 * entityTag(String) cannot produce.
	 */
	EntityTag.Builder builder();

	/**
	 * The tag digested from the text.
	 */
	EntityTag entityTag(String text);

	/**
	 * The tag in the named request header, or null when it is absent or a wildcard condition.
	 */
	EntityTag entityTag(HttpServletRequest request, String headerName);

	/**
	 * Tags the response of the handler's GET method and checks the request's preconditions.
	 *
	 * @return true when the caller must still produce the response, false when it was written
	 */
	boolean etag(HttpServletRequest request, HttpServletResponse response, HasGetMethod servlet)
			throws ServletException, IOException;

	boolean hasPrecondition(HttpServletRequest request);

	/**
	 * The tag written in header form, or null for a null or wildcard text.
	 */
	EntityTag parse(CharSequence text);

	/**
	 * Checks the request's precondition against the resource's current tag.
	 */
	void validatePrecondition(HttpServletRequest request, CharSequence currentEntityTag);
}
