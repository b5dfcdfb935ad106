package oracle.dbtools.rest.par;

import jakarta.inject.Inject;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.HTTPAuthenticationScheme;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
@Dispatches(
	@PathTemplate(value = "/_/par/*", methods = {"GET", "POST", "PUT", "DELETE", "PATCH"}, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.Authenticated", authSchemes = HTTPAuthenticationScheme.BASIC)
)
public class PARServlet extends HttpServlet {
	
	@Inject
	public PARServlet(final Log log) {
		this.log = log;
	}
	
	// This servlet only claims the PAR path with BASIC authentication and a required privilege; it
	// writes nothing, so any response content comes from elsewhere.
	@Override
	public void service(final HttpServletRequest request, final HttpServletResponse response) {
		log.finest("Default PAR handler invoked");
	}

	private final Log log;
	private static final long serialVersionUID = -1725985742877863379L;

}
