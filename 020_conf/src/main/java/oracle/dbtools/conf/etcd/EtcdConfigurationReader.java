/*
 * Parses an etcd range reply into a configuration response. The body is read fully as UTF-8. From
 * the first entry of its "kvs" array, the "value" field is Base64-decoded into a JSON document,
 * which is then mapped to the response type using snake_case property naming.
 */
package oracle.dbtools.conf.etcd;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EtcdConfigurationReader {
	public EtcdConfigurationReader() {
	}
	public EtcdConfigurationResponse readEtcdConfiguration(final InputStream content) throws IOException {
		String responseBody = new String(content.readAllBytes(), StandardCharsets.UTF_8);
		if (!responseBody.isEmpty()) {
			JsonNode rootNode = mapper().readTree(responseBody);
			// Returns null for an empty body, a missing, non-array or empty kvs field, or a first
			// entry without a value; the caller turns that null into an exception.
			if (!rootNode.path("kvs").isMissingNode() && rootNode.path("kvs").isArray() && rootNode.path("kvs").size() != 0) {
				JsonNode valueNode = rootNode.path("kvs").get(0).path("value");
				if(valueNode.isMissingNode()){
					return null;
				}
				String encodedJsonString = valueNode.asText();
				String decodedJsonString = new String(Base64.getDecoder().decode(encodedJsonString));
				
				return mapper().readValue(decodedJsonString, EtcdConfigurationResponse.class);
			}
		}
		return null;
	}
	
	private ObjectMapper mapper() {
		final ObjectMapper mapper = new ObjectMapper();
		mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
		return mapper;
	}
}
