/*
 * Makes doGet callable from outside a servlet, so code such as EntityTags.etag can invoke the
 * handler's GET.
 */
package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A handler whose GET method can be called from outside, for example to work out the entity tag
 * of the representation it would return.
 */
public interface HasGetMethod {

	void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
