/*
 * Holds a marker secret that installer steps pass in place of a password that has not been
 * generated yet.
 */
package oracle.dbtools.common.install;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Values shared by the installer steps.
 */
public final class InstallConstants {
	/**
	 * Cannot be instantiated; only the constant is used.
	 */
	private InstallConstants() {
	}

	/**
	 * Stands for a password that is not known yet: the setup step that creates the account
	 * generates the real password in its place.
	 */
	public static final TextSecret GENERATE_PASSWORD = Secrets.instance().of("GENERATE_PASSWORD".toCharArray(), true);
}
