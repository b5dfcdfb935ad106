/*
 * A Jetty ResourceHandler that serves files from a base resource, with directory listings off,
 * ETags on and shared MIME types. It adds "X-Content-Type-Options: nosniff" to each response it
 * handles, and reports a request as handled when the superclass declines it but leaves a non-404
 * status.
 */
package oracle.dbtools.standalone;

import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.resource.Resource;

/**
 * Serve static resources.
 */
class StaticResourcesHandler extends ResourceHandler {

    private final static String X_CONTENT_TYPE_OPTIONS_HEADER_NAME = "X-Content-Type-Options";
    private final static String X_CONTENT_TYPE_OPTIONS_HEADER_VALUE = "nosniff";

    StaticResourcesHandler(Resource resourceBase) {
        setDirAllowed(false);
        // A directory request is answered with apex_version.txt from that directory when it
        // exists.
        setWelcomeFiles("apex_version.txt");
        setBaseResource(resourceBase);
        setMimeTypes(MimeTypes.jettyMimeTypes());
        setEtags(true);
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        int beforeStatus = response.getStatus();
        HttpFields.Mutable responseHeaders = response.getHeaders();
        // Set before delegating, so the header is present on whatever the superclass writes.
        responseHeaders.put(X_CONTENT_TYPE_OPTIONS_HEADER_NAME, X_CONTENT_TYPE_OPTIONS_HEADER_VALUE);
        boolean isHandled = super.handle(request, response, callback);
        if (isHandled) {
            return isHandled;
        }
        // A status change to anything but 404 means a response was started, so true is returned.
        // For example, 200 changing to 304 gives true, while a change to 404 returns false.
        int afterStatus = response.getStatus();
        if (!isHandled && afterStatus != beforeStatus && 404 != afterStatus) {
            isHandled = true;
        }
        return isHandled;
    }

}
