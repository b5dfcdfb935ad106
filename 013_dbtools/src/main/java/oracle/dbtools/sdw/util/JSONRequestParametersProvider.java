/*
 * Reads a request body whole as text, parses it with the injected JSONObjects and returns the
 * object it holds, refusing anything else with a 400 whose reason is keyed on request. The static
 * helpers then pull text out of that object by member name. required() builds on text() and
 * reports a missing member under that member's own name.
 */
package oracle.dbtools.sdw.util;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONIOException;
import oracle.dbtools.plugin.api.json.objects.JSONNode;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;

/**
 * The parameters a request gives in its body: the members of the JSON object the body holds.
 */
@Provides
public class JSONRequestParametersProvider {

	/**
	 * The parser is supplied by injection and used only by parameters().
	 */
	private final JSONObjects json;

	@Inject
	JSONRequestParametersProvider(JSONObjects json) {
		this.json = json;
	}

	/**
	 * @throws BadRequestException when the body is not a JSON object
	 */
	public JSONObject parameters(HttpServletRequest request) throws IOException {
		// The input stream is read to its end in one step before any parsing starts.
		String body = StreamCopy.string(request.getInputStream());
		try {
			JSONNode node = json.read(body);
			if (node instanceof JSONObject) {
				return (JSONObject) node;
			}
			// Valid JSON that is an array, a string, a number or null still ends here, with the
			// same reason as text that does not parse.
			throw new BadRequestException(notAnObject());
		} catch (JSONIOException e) {
			// The parse failure is kept as the cause, while the client sees only the general
			// reason.
			throw new BadRequestException(e, notAnObject());
		}
	}

	/**
	 * The text of a parameter, or null when it is absent or null; a number or boolean gives its
	 * JSON text.
	 */
	public static String text(JSONObject parameters, String name) {
		Object value = parameters.get(name);
		return value == null ? null : value.toString();
	}

	/**
	 * The text of a parameter the request must give.
	 *
	 * @throws BadRequestException when it is absent, null or empty
	 */
	public static String required(JSONObject parameters, String name) {
		String value = text(parameters, name);
		// Whitespace alone counts as missing, so "  " is refused, but a value with surrounding
		// spaces such as " a " is returned untrimmed.
		if (value == null || value.trim().isEmpty()) {
			throw new BadRequestException(Reason.reason(name,
					new TranslatableMessage("The request body must give a value for " + name + ".")));
		}
		return value;
	}

	private static Reason notAnObject() {
		return Reason.reason("request", new TranslatableMessage("The request body must be a JSON object."));
	}
}
