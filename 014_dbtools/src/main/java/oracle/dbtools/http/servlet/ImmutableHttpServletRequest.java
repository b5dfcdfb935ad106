/*
 * Marks requests whose changes are made only through a builder copy.
 */
package oracle.dbtools.http.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * A request that is changed only by building a modified copy of it.
 */
public interface ImmutableHttpServletRequest extends HttpServletRequest {

	HttpServletRequestBuilder modify();
}
