/*
 * Redirects a GET for the bare root of the servlet context to the configured default page.
 * canDispatch claims only such requests, at the highest possible priority. doGet then builds the
 * redirect target from the request URI, or raises NotFoundException when the path is not the root
 * or the request is not schema-less. The default page is read once, at construction.
 */
package oracle.dbtools.landingpage;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.dispatch.PriorityDispatchScore;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletBase;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.url.mapping.util.ServletContextUtil;

@Provides(DispatchableServlet.class)
public class LandingRedirectServlet extends DispatchableServletBase {

	private static final long serialVersionUID = 2980429713786816799L;
    private final String defaultPage;

    @Inject
    LandingRedirectServlet(DispatchableServletDependencies deps, SecureConfiguration conf) {
        super(deps);
        // Read once from misc.defaultPage with "landing" as the fallback; the value "landing" is
        // later mapped to the built-in _/landing path instead of being used as given.
        this.defaultPage = conf.get("misc.defaultPage", "landing");
    }

    @Override
    public DispatchScore canDispatch(ServletRequest request) {
        if(request instanceof HttpServletRequest) {
            HttpServletRequest httpRequest = (HttpServletRequest)request;
            if(HttpMethod.GET.equals(HttpMethod.method(httpRequest))) {
                String pathInfo = httpRequest.getPathInfo();
                if(null == pathInfo || "/".equals(pathInfo)) {
                    String path = httpRequest.getRequestURI();
                    path = path.substring(httpRequest.getContextPath().length());
                    // With context /ords and URI /ords/, path and pathInfo are both "/" and the
                    // request is claimed. For URI /ords the pathInfo is null and
                    // equalsIgnoreCase(null) is false, so it is not.
                    if (path.equalsIgnoreCase(pathInfo)) {
                        return new PriorityDispatchScore(DispatchableResourceType.BUILT_IN_RESOURCE, Integer.MAX_VALUE);
                    }
                }
            }
        }
        return DispatchScore.CANNOT_DISPATCH;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String path = req.getRequestURI();
        //Remove context path
        path = path.substring(req.getContextPath().length());
        // Splitting "/" yields an empty array because trailing empty strings are dropped, and that
        // empty array is what marks a root request below.
        String[] parts = path.split("/");

        Boolean isSchemaLess = ServletContextUtil.isSchemaLess(req);
        Boolean isRootRequest = parts.length == 0;
        if (isRootRequest && isSchemaLess) {
            // Only the exact value "landing" is translated; any other configured page is appended
            // to the request URI as it stands.
            String uriToRedirect = "landing".equals(this.defaultPage) ? "_/landing" : this.defaultPage;
            // The request URI already ends in "/" here, so /ords/ becomes /ords/_/landing, or
            // /ords/ followed by the configured page.
            String defaultLocationURL = req.getRequestURI() + uriToRedirect;
            resp.sendRedirect(defaultLocationURL);
        } else {
            throw new NotFoundException();
        }
    }
}
