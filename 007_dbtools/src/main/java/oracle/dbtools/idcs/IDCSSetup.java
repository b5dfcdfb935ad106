/*
 * Holds a domain URL, an access token and a log, and every setup operation throws the
 * IDCSException built by notAvailable, with code 501. The package-private NOT_IMPLEMENTED and
 * NOT_AVAILABLE are the single source of that code and message for this package, so
 * IDCSSecretHandlerProvider and the helpers report identical failures.
 */
package oracle.dbtools.idcs;

import jakarta.json.JsonObject;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Plain stand-in: setting up the applications of a BAAS project in an identity cloud service
 * domain is not available in this build, so every step fails with 501 Not Implemented.
 */
public class IDCSSetup {
	static final int NOT_IMPLEMENTED = 501;
	static final String NOT_AVAILABLE = "Identity cloud service integration is not available";

	/**
	 * The tokens a custom claim is added to.
	 */
	public enum CustomClaimTokenType {
		ACCESS_TOKEN,
		ID_TOKEN,
		BOTH;
	}

	private final String domain;
	private final String accessToken;
	private final Log log;

	/**
	 * @param domain      the URL of the domain
	 * @param accessToken an administrator's access token of the domain
	 */
	public IDCSSetup(String domain, String accessToken, Log log) {
		this.domain = domain;
		this.accessToken = accessToken;
		this.log = log;
	}

	public void addCustomClaim(String name, String value, CustomClaimTokenType tokenType) throws IDCSException {
		throw notAvailable();
	}

	public void makeSigningKeyPublic() throws IDCSException {
		throw notAvailable();
	}

	public JsonObject setupIDCSApps(String projectId, String redirectUri, String errorUri) throws IDCSException {
		throw notAvailable();
	}

	/**
	 * Returns rather than throws, so callers write throw notAvailable() and the compiler sees the
	 * method end there.
	 */
	static IDCSException notAvailable() {
		return new IDCSException(NOT_IMPLEMENTED, NOT_AVAILABLE);
	}
}
