package oracle.dbtools.rest.par;

import jakarta.inject.Inject;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.HTTPAuthenticationScheme;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingPolicy;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingSupport;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
@NodeMappingSupport(NodeMappingPolicy.NOT_ALLOWED)
@Dispatches(
	@PathTemplate(value = "/_/par/*", methods = {"GET", "POST", "PUT", "DELETE", "PATCH"}, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.Authenticated", authSchemes = HTTPAuthenticationScheme.BASIC)
)
public class PARServlet extends HttpServlet {
	
	@Inject
	public PARServlet(final Log log) {
		this.log = log;
	}
	
	// A request whose token matches a PAR is rewritten to the PAR's target when it is
	// authenticated, so one that reaches this servlet was given a token that matches none.
	@Override
	public void service(final HttpServletRequest request, final HttpServletResponse response) {
		log.finest("Default PAR handler invoked");
		throw new ForbiddenException();
	}

	private final Log log;
	private static final long serialVersionUID = -1725985742877863379L;

}
