package oracle.dbtools.standalone;

import oracle.dbtools.common.credentials.User;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * A user known only by name: it reports no roles, belongs to no role and accepts no credentials.
 */
class ExternalUser implements User {

	private final String name;

	private static final long serialVersionUID = 2020807004745732275L;

	ExternalUser(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String[] getRoles() {
		// Callers get null here, not an empty array.
		return null;
	}

	/*
	 * the box is not saying who is and isn't in any given role.
	 * 
	 */
	@Override
	public boolean isInRole(String role) {
		return false;
	}

	@Override
	public boolean validate(TextSecret credentials) {
		// Always false, so a password can never authenticate this user.
		return false;
	}

}
