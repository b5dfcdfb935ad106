/*
 * Rejects a DBCA job request with a 400 naming the first offending option, checking the form of
 * every option before checking the options the operation requires.
 */
package oracle.dbtools.dbapi.dbca;

import jakarta.inject.Inject;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Checks a DBCA job request before the job runs: a database to create needs its global name and a
 * template, a database to delete needs its SID, option names must be plain names, and no value may
 * break a line, as values are written into the job's script.
 */
@Provides
public class JobRequestValidator {

	@Inject
	public JobRequestValidator() {
	}

	/**
	 * @throws BadRequestException naming the first option that is missing or not valid
	 */
	public void validate(JobRequest jobRequest) {
		Map<String, String> options = jobRequest.allOptions();
		for (Map.Entry<String, String> option : options.entrySet()) {
			// Example: an option db_name fails the pattern because of its underscore, and a value
			// that is null or holds a carriage return or line feed fails too.
			if (!NAME.matcher(option.getKey()).matches() || option.getValue() == null
					|| option.getValue().indexOf('\n') >= 0 || option.getValue().indexOf('\r') >= 0) {
				throw error("InvalidParameter", option.getKey());
			}
		}
		// DELETE needs sourceDB; every other operation, null included, needs gdbName and
		// templateName, and a blank value counts as missing.
		List<String> required = jobRequest.getOperation() == JobRequest.Operation.DELETE ? DELETE : CREATE;
		for (String name : required) {
			String value = options.get(name);
			if (value == null || value.isBlank()) {
				throw error("ParameterIsRequired", name);
			}
		}
	}

	/**
	 * Both failures share one message shape: the message id with the option's name as its only
	 * argument, under the request reason.
	 */
	private static BadRequestException error(String messageId, String option) {
		return new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, messageId,
				"Invalid request parameters", new Object[] { option })));
	}

	private static final List<String> CREATE = List.of("gdbName", "templateName");
	private static final List<String> DELETE = List.of("sourceDB");
	private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9]*");
}
