/*
 * Parses the mapping service's response stream into a RemoteMapping with a Jackson mapper.
 */
package oracle.dbtools.jdbc.pools.remote;

import java.io.IOException;
import java.io.InputStream;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

/**
 * Reads the JSON document of a remote mapping; property names are in snake case and unknown
 * properties are ignored.
 */
class RemoteMappingReader {

	RemoteMapping readMappingResult(InputStream content) throws IOException {
		// A new mapper is made for each call, and read errors and malformed JSON come out as
		// IOException.
		return mapper().readValue(content, RemoteMapping.class);
	}

	private ObjectMapper mapper() {
		ObjectMapper mapper = new ObjectMapper();
		// Snake case makes the field mappingRule match the JSON name mapping_rule, and
		// identityDomain match identity_domain.
		mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}
}
