/*
 * Narrows a credential store to one namespace by putting a fixed prefix in front of every name
 * before asking the underlying store.
 */
package oracle.dbtools.common.wallet;

import java.util.Objects;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * A view of the secrets of a store whose names start with a prefix, named without the prefix: for
 * prefix <code>|default|lo|</code> the secret <code>db.password</code> is the entry
 * <code>|default|lo|db.password</code> of the store.
 */
public final class PrefixedCredentialStore implements CredentialStore {
	private final CredentialStore store;
	private final String prefix;

	private PrefixedCredentialStore(CredentialStore store, String prefix) {
		this.store = Objects.requireNonNull(store);
		// A null prefix becomes empty, so the view then asks the store for names unchanged.
		this.prefix = prefix == null ? "" : prefix;
	}

	/**
	 * @return the view of the secrets of the store under the prefix
	 */
	public static CredentialStore prefix(CredentialStore store, String prefix) {
		return new PrefixedCredentialStore(store, prefix);
	}

	@Override
	public boolean contains(String name) {
		// The prefix is joined with no separator, so it must end with its own delimiter, as the
		// final "|" in the class example does.
		return store.contains(prefix + name);
	}

	@Override
	public TextSecret getSecret(String name) throws WalletException {
		return store.getSecret(prefix + name);
	}

	@Override
	public String toString() {
		return "PrefixedCredentialStore [prefix=" + prefix + ", store=" + store + "]";
	}
}
