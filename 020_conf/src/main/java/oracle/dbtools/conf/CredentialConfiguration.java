/*
 * Combines a configuration store for plain values with a credential store for settings whose names
 * were declared secret. Plain lookups, getTextOrTextSecret and toMap go to the configuration only.
 * getSecret and getPassword read the credential store instead, and when that store is a
 * RefreshableResource and the first read finds nothing, they refresh it once and read again.
 * propertyNames merges the configuration's names with the declared secret names that the store
 * currently holds.
 */
package oracle.dbtools.conf;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.RefreshableResource;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.wallet.CredentialStore;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * SecureConfiguration backed by a consolidated configuration store and by a credential store.
 * 
 */
public class CredentialConfiguration implements SecureConfiguration {

	private final SecureConfiguration conf;
	/**
	 * Sorted copy of the declared secret names. isSecret checks membership here, so getSecret and
	 * getPassword reject any name absent from it.
	 */
	private final Set<String> secretNames;
	private final CredentialStore secrets;

	private CredentialConfiguration(CredentialStore secrets, SecureConfiguration conf, Iterable<String> secretNames) {
		this.secrets = secrets;
		this.conf = conf;
		this.secretNames = new TreeSet<>();
		Iterables.add(this.secretNames, secretNames);		
	}

	@Override
	public boolean equals(Object obj) {
		return ConfigurationBase.equals(this, obj);
	}

	@Override
	public String get(String name) {
		return conf.get(name);
	}
	
	@Deprecated
	@Override
	public String getPassword(String name) throws IllegalArgumentException {
		if (!isSecret(name)) {
			throw new IllegalArgumentException(name);
		}
		
		String existing = password(name);
		// Only a null password triggers the refresh. A failed refresh is logged at finest level,
		// and the second read's result, possibly still null, is returned.
		if (existing == null && secrets instanceof RefreshableResource) {
			try {
			((RefreshableResource)secrets).refresh();
			}
			catch (IOException e) {
				FallbackLog.log().finest(e);
			}
			String refreshed = password(name);
			return refreshed;			
		}
		else {
			return existing;
		}
	}

	@Override
	public int hashCode() {
		return ConfigurationBase.hashCode(this);
	}

	public boolean isSecret(String name) {
		return secretNames.contains(name);
	}

	@Override
	public Iterable<String> propertyNames() {
		// The TreeSet both sorts the names and collapses a name that appears in both sources.
		Set<String> propertyNames = new TreeSet<>();
		Iterables.add(propertyNames, conf.propertyNames());
		for (String secretName : secretNames) {
			if (secrets.contains(secretName)) {
				propertyNames.add(secretName);				
			}
		}
		return propertyNames;
	}
	
	@Override
	public TextSecret getSecret(String name) {
		if (!isSecret(name)) {
			throw new IllegalArgumentException(name);
		}
		
		TextSecret existing = secret(name);
		// Unlike getPassword, an empty secret also triggers the refresh.
		if (SecretsUtil.isNullOrEmpty(existing) && secrets instanceof RefreshableResource) {
			try {
			((RefreshableResource)secrets).refresh();
			}
			catch (IOException e) {
				FallbackLog.log().finest(e);
			}
			TextSecret refreshed = secret(name);
			return refreshed;			
		}
		else {
			return existing;
		}
	}	
	
	@Override
	public TextOrTextSecret getTextOrTextSecret(String name) {
		return conf.getTextOrTextSecret(name);
	}

	@Override
	public Map<String, TextOrTextSecret> toMap() {
		return conf.toMap();
	}
	
	private TextSecret secret(String name) {
		try {
			// Returns null when the store lacks the name; store failures surface as
			// IllegalStateException.
			return !secrets.contains(name)?null:secrets.getSecret(name);
		}
		catch (WalletException e) {
			throw new IllegalStateException(e);
		}		
	}	
	
	@Deprecated
	private String password(String name) {
		try {
			// Same lookup as secret, but the stored secret is decrypted into a String.
			return !secrets.contains(name)?null:SecretsUtil.decryptSecret(secrets.getSecret(name));
		}
		catch (WalletException e) {
			throw new IllegalStateException(e);
		}		
	}
	
	public static CredentialConfiguration from(SecureConfiguration conf, CredentialStore secrets, Iterable<String> secretNames) {
		return new CredentialConfiguration(secrets, conf, secretNames);
	}
	
	public static CredentialConfiguration from(SecureConfiguration conf, CredentialStore secrets, String...secretNames) {
		return from(conf, secrets, Iterables.iterable(secretNames));
	}
}
