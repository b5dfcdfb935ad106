/*
 * A helper that exposes no connection details: empty display properties and null user name,
 * password, URL and connection spec. It does not override createConnection, so the interface
 * default throws a ConnectionException.
 */
package oracle.dbtools.core.connections.helpers;

import java.util.Collection;
import java.util.Collections;

import oracle.dbtools.core.secrets.TextSecret;

public class CustomHelper extends BaseConnectionHelper {
    /*
     * Connection type representing a connection that uses a URL as the database reference.
     */
    static final String CUSTOM_DATABASE = "CUSTOM_URL";

    CustomHelper(final ConnectionHelperContext ctx) {
        super(ctx);
    }

    @Override
    public Collection<DisplayEntry> getDisplayProperties() {
        return Collections.emptyList();
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public TextSecret getPassword() {
        return null;
    }

    /**
     * Null here, whereas the fallback helper from ConnectionHelperFactory returns an empty string
     * for the URL and connection spec.
     */
    @Override
    public String getURL() {
        return null;
    }

    @Override
    public String getConnectionSpec() {
        return null;
    }
}
