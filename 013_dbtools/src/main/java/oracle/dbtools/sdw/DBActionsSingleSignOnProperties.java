/*
 * Serves a GET endpoint that reports the configured single sign-on sign-out address as a small
 * JSON object. The constructor resolves the optional injected setting once, and each request
 * writes that stored value, so every response carries the same string for the servlet's lifetime.
 */
package oracle.dbtools.sdw;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

@Dispatches( @PathTemplate( value = "/_sdw/_services/sso/",
                            methods = "GET",
                            requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ResourceModules"))
@EnabledBy( "feature.sdw" )
@Provides
@Priority( 5 )
public class DBActionsSingleSignOnProperties extends HttpServlet {
    private final JSONStreams json;
    private final String ssoSignOutUrl;
    private static final String SSO_SIGNOUT = "sign_out";
    private static final long serialVersionUID = -8585567628052319462L;

    @Inject
    DBActionsSingleSignOnProperties( final JSONStreams json, @Optional @Named( "security.sso.sign.out" ) String signOutURI ) {
        this.json = json;
        // A missing or empty setting becomes the empty string, so the payload always has a string
        // value and never a JSON null.
        ssoSignOutUrl = !NullOrEmpty.nullOrEmpty( signOutURI ) ? signOutURI : "";
    }

    protected void doGet( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
        // The JSON body goes to the response writer first, and the content type is set and the
        // buffer flushed afterwards.
        writeJSONPayload( resp.getWriter() );
        try {
            resp.setContentType( ContentTypes.JSON.toString() );
            resp.flushBuffer();
        }
        catch( IOException e ) {
            throw new InternalServerException( e );
        }
    }

    private void writeJSONPayload( PrintWriter writer ) {
        JSONWriter jw = json.jsonWriter( writer );
        jw.startObject();
        // The result is a single-property object, for example {"sign_out":""} when no sign-out
        // address is configured.
        jw.property( SSO_SIGNOUT, ssoSignOutUrl );
        jw.endObject();
    }
}
