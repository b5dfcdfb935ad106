package oracle.dbtools.baas.onprem;

import jakarta.json.JsonObject;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.baas.BAASVerifier;
import oracle.dbtools.baas.crypto.BAASSecretHandler;
import oracle.dbtools.baas.crypto.BAASSecretHandlerProvider;
import oracle.dbtools.baas.crypto.CryptoAgent;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Plain stand-in: the social sign in of BAAS projects (identity providers, their stored secrets
 * and the registration of signed in users) is not available in this build, so every step fails
 * with 501 Not Implemented.
 */
class BAASSocialFlowDriver {
	private static final int NOT_IMPLEMENTED = 501;
	private static final String NOT_AVAILABLE = "Social sign in is not available";

	private final Connection conn;
	private final CryptoAgent crypto;
	private final Log log;

	BAASSocialFlowDriver(Connection conn, CryptoAgent crypto, Log log) {
		this.conn = conn;
		this.crypto = crypto;
		this.log = log;
	}

	boolean isActive(String projectId, String method) throws BAASVerifier.Exception {
		throw new BAASVerifier.Exception(NOT_IMPLEMENTED, NOT_AVAILABLE);
	}

	BAASSecretHandler getCredentials(String method) throws BAASSecretHandlerProvider.GetException {
		throw new BAASSecretHandlerProvider.GetException(NOT_IMPLEMENTED, NOT_AVAILABLE);
	}

	String handleSAMl(BAASSecretHandler credentials, String redirectUri, Map<String, String> sessionMap) {
		throw new UnsupportedOperationException(NOT_AVAILABLE);
	}

	String initiateRedirect(String method, BAASSecretHandler credentials, String redirectUri, Map<String, String> sessionMap) {
		throw new UnsupportedOperationException(NOT_AVAILABLE);
	}

	JsonObject registerUser(String projectId, JsonObject profile) throws BAASVerifier.Exception {
		throw new BAASVerifier.Exception(NOT_IMPLEMENTED, NOT_AVAILABLE);
	}
}
