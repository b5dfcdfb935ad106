/*
 * Turns an etcd range-read response body into a mapping and its version. The body is parsed as
 * JSON, and the first entry of "kvs" supplies a Base64 value. That value is decoded and bound to
 * EtcdMapping with snake_case names, and the entry's "version" becomes the entity version. The
 * method returns null for an empty body, for a missing, non-array or empty "kvs", and for a first
 * entry without a value.
 */
package oracle.dbtools.jdbc.pools.etcd;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import oracle.dbtools.common.headers.HttpEntityVersion;

class EtcdMappingReader {

	public EtcdMappingResponse readMappingResultFromEtcd(InputStream content) throws IOException {

		// Reads the whole stream into memory; the stream is not closed here.
		String responseBody = new String(content.readAllBytes(), StandardCharsets.UTF_8);

		if (!responseBody.isEmpty()) {
			JsonNode rootNode = mapper().readTree(responseBody);
			if (rootNode.path("kvs").isMissingNode() || rootNode.path("kvs").isArray() == false
					|| rootNode.path("kvs").size() == 0) {
				return null;
			}

			// Only the first key-value entry is used; any further entries are ignored.
			JsonNode valueNode = rootNode.path("kvs").get(0).path("value");
			JsonNode versionNode = rootNode.path("kvs").get(0).path("version");
			if (valueNode.isMissingNode()) {
				return null;
			}

			String encodedRemoteMapping = valueNode.asText();
			// An invalid Base64 value makes the decoder throw IllegalArgumentException, which
			// propagates to the caller.
			String decodedRemoteMapping = new String(Base64.getDecoder().decode(encodedRemoteMapping));

			String encodedVersion = versionNode.asText();
			HttpEntityVersion entityVersion = new HttpEntityVersion(encodedVersion, null);
			return new EtcdMappingResponse(mapper().readValue(decodedRemoteMapping, EtcdMapping.class), entityVersion);
		}
		return null;

	}

	/**
	 * A new mapper is built on each call; unknown properties are ignored, so extra fields in the
	 * stored JSON do not fail binding.
	 */
	private ObjectMapper mapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

}
