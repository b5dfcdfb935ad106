/*
 * Decides whether a setting holds a secret, from a fixed starting set, the settings that services
 * declare secure, and a name check for password. The set only grows and is shared process-wide.
 * Names are checked after removing any pool prefix that ends in a bar.
 */
package oracle.dbtools.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.Instances;

/**
 * Knows which settings hold secrets, whose values must be kept as {@link oracle.dbtools.core.secrets.TextSecret}s
 * and never shown: the settings declared secure, and any setting whose name contains
 * <code>password</code>. A setting name may carry a pool prefix ending in <code>|</code>, such as
 * <code>|default|lo|db.password</code>.
 */
public final class SensitiveCredentials {

	/**
	 * A concurrent sorted set, so discovery may add names while other threads check them.
	 */
	private static final Set<String> SECRET_SETTINGS = new ConcurrentSkipListSet<>(Arrays.asList("db.password",
			"db.adminUser.password", "db.cdb.adminUser.password", "db.wallet.zip", "security.crypto.enc.password",
			"security.crypto.mac.password"));

	private SensitiveCredentials() {
	}

	/**
	 * Registers the settings declared secure by the {@link ConfigurationSetting}s of the services.
	 */
	public static void discoverSecretSettings(Services.Builder services) {
		// Only configuration settings that have a qualifier name and report themselves secure are
		// added; names are added but never removed.
		Instances singletons = services.services().types().singletons();
		for (Instances.QualifiedInstance<ConfigurationSetting> setting : singletons.qualifiedInstances(ConfigurationSetting.class)) {
			String name = setting.qualifier().name();
			if (name != null && setting.get() != null && setting.get().isSecure()) {
				SECRET_SETTINGS.add(name);
			}
		}
	}

	/**
	 * @return the names of the settings known to hold secrets
	 */
	public static Iterable<String> getSecretPropertyNames() {
		// A sorted copy, so later additions do not change a result already returned.
		return Collections.unmodifiableSet(new TreeSet<>(SECRET_SETTINGS));
	}

	/**
	 * @return true if the setting holds a secret
	 */
	public static boolean isSecureSetting(String name) {
		if (name == null) {
			return false;
		}
		// Keeps the text after the last bar: "|default|lo|db.password" gives "db.password". With
		// no bar, lastIndexOf is -1 and the whole name is kept.
		String setting = name.substring(name.lastIndexOf('|') + 1);
		// Set lookup is case-sensitive, but the password check is not, so "DB.Password" counts as
		// a secret while "DB.WALLET.ZIP" does not.
		return SECRET_SETTINGS.contains(setting) || setting.toLowerCase(Locale.ROOT).contains("password");
	}
}
