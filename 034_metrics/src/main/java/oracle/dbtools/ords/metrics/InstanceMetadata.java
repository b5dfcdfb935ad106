/*
 * Fetches the host's instance metadata document over HTTP and binds it to InstanceInfo. collect()
 * uses the fixed service endpoint, and collect(URL) uses any URL given.
 */
package oracle.dbtools.ords.metrics;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads the instance document of the OCI instance metadata service of the host
 *
 */
final class InstanceMetadata {
    static final String INSTANCE_URL = "http://169.254.169.254/opc/v2/instance/";
    /**
     * Used as both the connect timeout and the read timeout, so each can wait up to 10 seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    private InstanceMetadata() {
    }

    /**
     * @return the instance information of this host
     * @throws IOException the metadata service cannot be reached or answers with an error
     */
    static InstanceInfo collect() throws IOException {
        return collect(new URL(INSTANCE_URL));
    }

    static InstanceInfo collect(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // The v2 endpoints only answer requests carrying this header
        conn.setRequestProperty("Authorization", "Bearer Oracle");
        try {
            int status = conn.getResponseCode();
            // Any status other than 200 becomes an IOException naming the status, so callers see
            // one exception type for every failure.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Instance metadata request failed: HTTP " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                // The annotation on InstanceInfo already ignores unknown properties. Disabling the
                // feature on the mapper covers every bound type, RegionInfo included.
                return new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(in, InstanceInfo.class);
            }
        } finally {
            // Disconnecting in finally releases the connection on success and on failure alike.
            conn.disconnect();
        }
    }
}
