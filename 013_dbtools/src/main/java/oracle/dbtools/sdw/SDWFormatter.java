/*
 * Formats the SQL text in a POST body and returns it as SQL in UTF-8. Input longer than the size
 * limit is echoed back unchanged. Otherwise a new formatter, set to upper-case identifiers,
 * processes the text for each request. Both paths set the same content type and encoding before
 * writing and flushing.
 */
package oracle.dbtools.sdw;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.app.Format;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

@Dispatches( @PathTemplate( value = "/_sdw/_services/formatter/",
requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ResourceModules", accepts = {
    "application/sql"
} ) )
@EnabledBy( "feature.sdw" )
@Provides
@Priority( 5 )
public class SDWFormatter extends HttpServlet {

    private static final long serialVersionUID = 3243217266175217841L;

    @Inject
    SDWFormatter() {

    }

    protected void doPost( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
        String rawInput = StreamCopy.string( req.getInputStream() );
        // Input above this size is returned unformatted
        if( 100000 < rawInput.length() ) {
            try {
                resp.setContentType( ContentTypes.SQL.toString() );
                resp.setCharacterEncoding( "UTF-8" );
                resp.getWriter().append( rawInput );
                resp.flushBuffer();
            }
            catch( IOException e ) {
                throw new InternalServerException( e );
            }
        }
        else {
            // A new Format instance is made per request, so no options or state carry over between
            // calls.
            Format formatter = new Format();
            Map<String, Object> options = new HashMap<>();
            // The only option set is the identifier case, which is set to upper case.
            options.put( "idCase", Format.Case.UPPER );
            formatter.setOptions( options );
            String formattedInput = formatter.format( rawInput );

            try {
                resp.setContentType( ContentTypes.SQL.toString() );
                resp.setCharacterEncoding( "UTF-8" );
                // The formatted text is written only after the content type and UTF-8 encoding are
                // set, and an IOException here becomes an InternalServerException.
                resp.getWriter().append( formattedInput );
                resp.flushBuffer();
            }
            catch( IOException e ) {
                throw new InternalServerException( e );
            }
        }
    }
}
