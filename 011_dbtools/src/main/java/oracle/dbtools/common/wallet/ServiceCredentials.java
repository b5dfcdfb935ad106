/*
 * Describes the user, admin and CDB admin logins of a service and maps the six setting names onto
 * them. get answers the three user settings and getSecret the three password settings. Each
 * returns null for any other name, including the other group's names and null. The deprecated
 * getPassword goes through getSecret and decrypts the result into a String.
 */
package oracle.dbtools.common.wallet;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * The logins of a database service: its user, admin user and CDB admin user, each with a
 * password. They are also readable as the settings named in {@link #PROPERTY_NAMES}.
 */
public interface ServiceCredentials {

	/** The setting of the user. */
	String USER = "db.username";
	/** The setting of the user's password. */
	String PASSWORD = "db.password";
	/** The setting of the admin user. */
	String ADMIN_USER = "db.adminUser";
	/** The setting of the admin user's password. */
	String ADMIN_PASSWORD = "db.adminUser.password";
	/** The setting of the CDB admin user. */
	String CDB_ADMIN_USER = "db.cdb.adminUser";
	/** The setting of the CDB admin user's password. */
	String CDB_ADMIN_PASSWORD = "db.cdb.adminUser.password";

	/**
	 * The names of the settings the credentials provide.
	 */
	List<String> PROPERTY_NAMES = Collections
			.unmodifiableList(Arrays.asList(USER, PASSWORD, ADMIN_USER, ADMIN_PASSWORD, CDB_ADMIN_USER, CDB_ADMIN_PASSWORD));

	TextSecret adminPassword();

	/**
	 * @return true if the credentials include an admin user
	 */
	default boolean hasAdmin() {
		// Only the user decides: an admin user with no password still counts as present.
		return adminUser() != null;
	}

	/**
	 * @return true if the credentials include a CDB admin user
	 */
	default boolean hasCDBAdmin() {
		// Same rule as hasAdmin, applied to the CDB admin user.
		return cdbAdminUser() != null;
	}

	String adminUser();

	TextSecret cdbAdminPassword();

	String cdbAdminUser();

	TextSecret password();

	String user();

	/**
	 * @param name a setting name
	 * @return the user name of a user setting, <code>null</code> for any other name
	 */
	default String get(String name) {
		// Password settings fall through to null here; read them through getSecret.
		if (USER.equals(name)) {
			return user();
		} else if (ADMIN_USER.equals(name)) {
			return adminUser();
		} else if (CDB_ADMIN_USER.equals(name)) {
			return cdbAdminUser();
		}
		return null;
	}

	/**
	 * @param name a setting name
	 * @return the password of a password setting, <code>null</code> for any other name
	 * @deprecated use {@link #getSecret(String)}, a String cannot be erased
	 */
	@Deprecated
	default String getPassword(String name) {
		TextSecret secret = getSecret(name);
		// A missing secret gives null without calling the decryption helper.
		return secret == null ? null : SecretsUtil.decryptSecret(secret);
	}

	/**
	 * @param name a setting name
	 * @return the password of a password setting, <code>null</code> for any other name
	 */
	default TextSecret getSecret(String name) {
		// Calling equals on the constant means a null name does not throw; it simply matches
		// nothing.
		if (PASSWORD.equals(name)) {
			return password();
		} else if (ADMIN_PASSWORD.equals(name)) {
			return adminPassword();
		} else if (CDB_ADMIN_PASSWORD.equals(name)) {
			return cdbAdminPassword();
		}
		return null;
	}
}
