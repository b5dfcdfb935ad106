/*
 * Reads a DB API request body with the injected ObjectMapper and returns it as a JSON object.
 * Every way the body can fail becomes a bad request rather than a server error: it cannot be
 * parsed, it is empty, or it holds something other than an object.
 */
package oracle.dbtools.dbapi.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The parameters a DB API request gives in its body: the members of the JSON object the body
 * holds.
 */
@Provides
public class JSONRequestParametersProvider {

	@Inject
	public JSONRequestParametersProvider(ObjectMapper jsonMapper) {
		this.jsonMapper = jsonMapper;
	}

	/**
	 * @throws BadRequestException when the body is empty, or is not a JSON object
	 */
	public ObjectNode parameters(HttpServletRequest request) throws IOException {
		JsonNode body;
		try {
			// A parse failure surfaces here as an IOException. Its message becomes the argument of
			// the InvalidFormatException message.
			body = jsonMapper.readTree(request.getInputStream());
		} catch (IOException e) {
			throw invalid(e.getMessage());
		}
		// Depending on the Jackson version, an empty stream gives either null or a missing node,
		// so both count as an empty payload.
		if (body == null || body.isMissingNode()) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
					DBAPIMessages.EmptyPayload, "Empty payload")));
		}
		// A well-formed body that is not an object, such as [1] or 42, is refused, which makes the
		// cast below always hold.
		if (!body.isObject()) {
			throw invalid("a JSON object is expected");
		}
		return (ObjectNode) body;
	}

	private static BadRequestException invalid(String problem) {
		return ParameterValidateHelper.error(DBAPIMessages.InvalidFormatException, problem);
	}

	private final ObjectMapper jsonMapper;
}
