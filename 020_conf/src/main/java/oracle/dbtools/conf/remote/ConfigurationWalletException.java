/*
 * An IOException whose message names a wallet and one of its entries, which is either missing or
 * holds a value that is not allowed; both constructors build the text with MessageFormat.
 */
package oracle.dbtools.conf.remote;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Raised when the wallet of a remote configuration lacks an entry it needs, or has a value that
 * is not allowed.
 */
public class ConfigurationWalletException extends IOException {

	private static final long serialVersionUID = 6722331990851716385L;

	/**
	 * @param walletPath where the wallet is, may be null
	 * @param key        the missing entry
	 */
	public ConfigurationWalletException(String walletPath, String key) {
		// The placeholders follow the argument order: {0} is the wallet location and {1} the
		// missing key.
		super(MessageFormat.format("The configuration wallet {0} has no entry {1}", where(walletPath), key));
	}

	/**
	 * @param walletPath where the wallet is, may be null
	 * @param key        the entry
	 * @param value      its value, which is not allowed
	 */
	public ConfigurationWalletException(String walletPath, String key, String value) {
		// Here {2} is the value and {1} the key, so the value appears before the key in the text
		// although it is passed after it.
		super(MessageFormat.format("The configuration wallet {0} has the value {2} for {1}, which is not allowed",
				where(walletPath), key, value));
	}

	/**
	 * A null location becomes an empty string, so MessageFormat does not print the word null in
	 * its place.
	 */
	private static String where(String walletPath) {
		return walletPath == null ? "" : walletPath;
	}
}
