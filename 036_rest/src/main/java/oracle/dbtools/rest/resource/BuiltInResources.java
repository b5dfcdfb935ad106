/*
 * A one-method test callers use to tell requests for built-in resources apart from those that
 * database resource modules serve.
 */
package oracle.dbtools.rest.resource;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells the requests for the resources built into the product, which resource modules defined in
 * the database never serve.
 */
public interface BuiltInResources {

	boolean isBuiltInResource(HttpServletRequest request);
}
