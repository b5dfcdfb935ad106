package oracle.dbtools.conf.remote;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read configuration endpoints from an input stream. Remote configuration
 * provides the links of the remote configuration endpoint and the
 * configuration associated with the endpoint.
 * 
 *
 */
public class RemoteConfigurationReader {
  /**
   * Construct the reader.
   */
  public RemoteConfigurationReader() {
  }
  
  
  /**
   * Read a remote configuration response
   * 
   * @param content JSON encoded stream
   * @return configuration for the endpoint 
   * @throws IOException problem that must be possible to fix
   */
  public RemoteConfigurationEndpoint readCentralEndpoint(InputStream content) throws IOException {
    RemoteConfigurationEndpoint endpoint = this.mapper()
        .readValue(content, RemoteConfigurationEndpoint.class);
    
    return endpoint;
  }


  private ObjectMapper mapper() {
    // A fresh mapper is built for every read, so no mapper state is shared between calls.
    // Snake-case naming maps underscore-separated JSON keys onto the fields.
    ObjectMapper mapper = new ObjectMapper();

    mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);

    return mapper;
  }
}
