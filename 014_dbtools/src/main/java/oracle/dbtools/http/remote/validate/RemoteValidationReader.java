/*
 * Parses the response body with one shared ObjectMapper and turns it into a RemoteValidation.
 */
package oracle.dbtools.http.remote.validate;

import java.io.IOException;
import java.io.InputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads the JSON answer of the remote validation service, e.g. {@code {"valid": true}}.
 */
class RemoteValidationReader {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * An answer without a boolean {@code valid} field is not valid.
	 */
	RemoteValidation readResult(InputStream content) throws IOException {
		JsonNode root = MAPPER.readTree(content);
		JsonNode valid = root == null ? null : root.get("valid");
		// Only a real JSON boolean true counts: {"valid": "true"}, a missing field or a null root
		// all give false.
		return new RemoteValidation(valid != null && valid.isBoolean() && valid.booleanValue());
	}
}
