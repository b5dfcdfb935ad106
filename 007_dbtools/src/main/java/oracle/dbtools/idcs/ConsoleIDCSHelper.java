/*
 * Keeps the IDCSSecretHandler and log it is built with. Every user operation throws the
 * IDCSException from IDCSSetup.notAvailable, carrying 501 and the shared message, before it looks
 * at its arguments. Callers therefore get IDCSException as the outcome and must map its error code
 * to the HTTP answer.
 */
package oracle.dbtools.idcs;

import jakarta.json.JsonObject;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Plain stand-in: managing the users of an identity cloud service domain is not available in this
 * build, so every operation fails with 501 Not Implemented.
 */
public class ConsoleIDCSHelper {
	private final IDCSSecretHandler handler;
	private final Log log;

	public ConsoleIDCSHelper(IDCSSecretHandler handler, Log log) {
		this.handler = handler;
		this.log = log;
	}

	public JsonObject searchUsers(int startIndex, int count, String filter) throws IDCSException {
		throw IDCSSetup.notAvailable();
	}

	public JsonObject createUser(JsonObject user) throws IDCSException {
		throw IDCSSetup.notAvailable();
	}

	public JsonObject updateUser(String username, JsonObject user) throws IDCSException {
		throw IDCSSetup.notAvailable();
	}

	public JsonObject deleteUser(String username) throws IDCSException {
		throw IDCSSetup.notAvailable();
	}
}
