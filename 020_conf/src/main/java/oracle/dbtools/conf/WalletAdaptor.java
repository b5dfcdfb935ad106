/*
 * Layers wallet-held credentials over another secure configuration. Each lookup tries three
 * sources in turn and stops at the first non-null result: the service credentials the database
 * specifier finds in the wallet, then a wallet entry stored under the property name, then the
 * delegate configuration. The static from method builds the adaptor and derives the specifier from
 * the delegate; with no wallet it returns the delegate unchanged.
 */
package oracle.dbtools.conf;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.SecretImpl;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.SensitiveCredentials;
import oracle.dbtools.common.TextImpl;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.ucp.DatabaseSpecifier;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Wallet credentials take over delegate configuration.
 *
 */
public final class WalletAdaptor extends ConfigurationBase {
	/**
	 * May be null, and then every lookup skips the service-credential step.
	 */
	private final DatabaseSpecifier databaseSpecifier;
	private final SecureConfiguration delegate;
	private final Log log;
	private final Set<String> propertyNames;
	private final Wallet wallet;
	
	private WalletAdaptor(final Log log, final Wallet wallet, final DatabaseSpecifier databaseSpecifier, final SecureConfiguration delegate) {
		this.log = log;
		this.wallet = wallet;
		this.databaseSpecifier = databaseSpecifier;
		// Wallet secrets come first, then delegate names, then the standard service-credential
		// names, with repeats dropped. The read-only set is a copy made here, so names added to
		// the wallet or delegate later are not listed.
		final Set<String> propertyNames = new LinkedHashSet<>(wallet.secrets());
		Iterables.add(propertyNames, delegate.propertyNames());
		Iterables.add(propertyNames, ServiceCredentials.PROPERTY_NAMES);
		this.propertyNames = Collections.unmodifiableSet(propertyNames);
		this.delegate = delegate;
	}
	public SecureConfiguration delegate() {
		return delegate;
	}
	@Override
	public String get(final String name) {
		String value = null;
		if (null != databaseSpecifier) {
			final ServiceCredentials creds = databaseSpecifier.getCredentials(wallet);
			if (null != creds) {
				value = creds.get(name);
			}
		}
		// A failed wallet read is only logged at fine level, and the lookup falls through to the
		// delegate.
		if (null == value && wallet.contains(name)) {
			try {
				value = wallet.get(name);
			} catch (final WalletException exceptione) {
				log.fine(exceptione);
			}
		}
		if (null == value) {
			value = delegate.get(name);
		}
		return value;
	}
	/**
	 * The password information from the wallet contains the actual password or secret type.
	 * When null we go to look for the value in the delegate configuration.
	 * @param name - property name to find.
	 * @return property value.
	 */
	@Override
	@Deprecated
	public String getPassword(final String name) {
		String value = null;
		if (null != databaseSpecifier) {
			final ServiceCredentials creds = databaseSpecifier.getCredentials(wallet);
			if (null != creds) {
				value = creds.getPassword(name);
			}
		}
		if (null == value && wallet.contains(name)) {
			// Starts empty so the finally block always has an array to clear. If the wallet
			// returns no value, the result is an empty string rather than null, so the delegate is
			// not consulted.
			char[] secret = new char[0];
			try {
				TextOrTextSecret textOrTextSecret = wallet.getTextOrTextSecret(name);
				if (textOrTextSecret != null) {
					secret = textOrTextSecret.isSecret() ? SecretsUtil.toChar(textOrTextSecret.getSecret())
							: textOrTextSecret.getText().toCharArray();
				}
				// A value starting with '@' has that character dropped and the rest passed through
				// Passwords.comingIn, so for a stored "@xyz" the text "xyz" is handed to it; other
				// values are returned as stored.
				if (secret.length > 0 && '@' == secret[0]) {
					value = Passwords.comingIn(new String(secret, 1, secret.length-1));
				}
				else {
					value = new String(secret);
				}
			} catch (final WalletException exceptione) {
				log.fine(exceptione);
			}finally {
				// Overwrites the temporary character copy of the secret with zero characters,
				// whether the read succeeded or threw.
				Arrays.fill(secret, '\0');
			}
		}
		if (null == value) {
			value = delegate.getPassword(name);
		}
		return value;
	}
	/**
	 * The password information from the wallet contains the actual password or secret type.
	 * When null we go to look for the value in the delegate configuration.
	 * @param name - property name to find.
	 * @return property value.
	 */
	@Override
	public TextSecret getSecret(final String name) {
		TextSecret value = null;
		if (null != databaseSpecifier) {
			final ServiceCredentials creds = databaseSpecifier.getCredentials(wallet);
			if (null != creds) {
				value = creds.getSecret(name);
			}
		}
		if (null == value && wallet.contains(name)) {
			try {
				final TextSecret secret = wallet.getSecret(name);
				// Applies the same '@' rule as getPassword, but only strips the prefix, with no
				// Passwords.comingIn step, and the result stays a TextSecret.
				if (SecretsUtil.secretLength(secret) > 0 && SecretsUtil.startWith(secret, '@')) {
					value = SecretsUtil.subTextSecret(secret, 1);
				}
				else {
					value = secret;
				}
			} catch (final WalletException exceptione) {
				log.fine(exceptione);
			}
		}
		if (null == value) {
			value = delegate.getSecret(name);
		}
		return value;
	}
	@Override
	public Set<String> propertyNames() {
		return propertyNames;
	}
	@Override
	public TextOrTextSecret getTextOrTextSecret(final String name) {
		TextOrTextSecret textOrTextSecret = null;
		// Names flagged as secure settings are read through getSecret and wrapped as a secret; all
		// others go through get and are wrapped as plain text. A null lookup gives null instead of
		// a wrapper.
		if(oracle.dbtools.common.SensitiveCredentials.isSecureSetting(name)) {
			textOrTextSecret = getSecret(name) != null ? new SecretImpl(getSecret(name)): null;
		}else {
			textOrTextSecret = get(name) != null ? new TextImpl(get(name)) : null ;
		}
		return textOrTextSecret;
	}
	@Override
	public Map<String, TextOrTextSecret> toMap() {
		final Map<String, TextOrTextSecret> credentialsMap = new HashMap<>();
		// Every listed name gets an entry, even one that no source resolves, and the same
		// secret/text split as getTextOrTextSecret decides the wrapper.
		for (final String name: propertyNames()) {
			if (SensitiveCredentials.isSecureSetting(name)) {
				credentialsMap.put(name, new SecretImpl(getSecret(name)));
			}else {
				credentialsMap.put(name, new TextImpl(get(name)));
			}
		}
		return credentialsMap;
	}
	public static SecureConfiguration from(final Log log, final SecureConfiguration conf, final Wallet wallet) {
		if (null == wallet) {
			return conf;
		}
		final DatabaseSpecifier specifier = DatabaseSpecifier.from(conf);
		return new WalletAdaptor(log, wallet, specifier, conf);
	}
}
