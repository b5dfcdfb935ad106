/*
 * Turns a pre-hook function name into a DispatchHook. Before dispatch, the hook runs the function
 * on the request's resource-generator connection and lets the request through only when the
 * function yields true. The name is checked once, when the hook is made, and is then built into a
 * fixed PL/SQL block that each request prepares and runs anew.
 */
package oracle.dbtools.rest.resource.jdbc.hooks;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.regex.Pattern;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorConnections;

/**
 * Makes the hooks of resource modules that name a pre-hook: a PL/SQL function, returning a
 * boolean, that is called before each request of the module is dispatched. When it returns false
 * the request is forbidden.
 */
@Provides
public class JDBCDispatchHooks {

	@Inject
	public JDBCDispatchHooks() {
	}

	/**
	 * The hook calling the function.
	 *
	 * @throws IllegalArgumentException when the name is not a (qualified) PL/SQL identifier
	 */
	public DispatchHook dispatchHook(String function) {
		// The name is spliced into PL/SQL text, so only one to three dot-separated identifiers,
		// each starting with a letter, are accepted; null is rejected as well.
		if (function == null || !FUNCTION.matcher(function).matches()) {
			throw new IllegalArgumentException("Not a function name: " + function);
		}
		return new PreHook(function);
	}

	private static final Pattern FUNCTION = Pattern
			.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*){0,2}");

	private static final class PreHook implements DispatchHook {

		PreHook(String function) {
			// The boolean becomes 1 or 0 so it can return as an INTEGER out bind, and a null
			// result falls to the else branch. For example, hr.sec.allowed gives begin ? := case
			// when hr.sec.allowed then 1 else 0 end; end;
			this.call = "begin ? := case when " + function + " then 1 else 0 end; end;";
		}

		@Override
		public HttpServletRequest before(Servlet servlet, HttpServletRequest request, HttpServletResponse response)
				throws ServletResponseException, IOException {
			Connection conn = ServletRequests.getInstance().services(request)
					.acquire(ResourceGeneratorConnections.class).getConnection();
			try (CallableStatement stmt = conn.prepareCall(call)) {
				stmt.registerOutParameter(1, Types.INTEGER);
				stmt.execute();
				// Anything other than 1 forbids the request; SQL errors are mapped to a servlet
				// response exception instead.
				if (stmt.getInt(1) != 1) {
					throw new ForbiddenException();
				}
			} catch (SQLException e) {
				throw JDBCServletResponseExceptions.handle(e);
			}
			return request;
		}

		@Override
		public String toString() {
			return call;
		}

		private final String call;
	}
}
