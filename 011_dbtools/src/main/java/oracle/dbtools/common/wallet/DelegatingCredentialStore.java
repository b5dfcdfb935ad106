/*
 * Combines two credential stores into one by asking the overriding store first for each name and
 * falling back to the base store. Both stores are required and are held, not copied.
 */
package oracle.dbtools.common.wallet;

import java.util.Objects;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * Two stores seen as one: a secret of the overriding store hides the secret of the same name in the
 * base store.
 */
public final class DelegatingCredentialStore implements CredentialStore {
	private final CredentialStore base;
	private final CredentialStore overrides;

	private DelegatingCredentialStore(CredentialStore base, CredentialStore overrides) {
		// A null store fails here with NullPointerException rather than at the first lookup.
		this.base = Objects.requireNonNull(base);
		this.overrides = Objects.requireNonNull(overrides);
	}

	/**
	 * @param base      the store consulted when the overriding store lacks a secret
	 * @param overrides the store consulted first
	 * @return the combined store
	 */
	public static CredentialStore delegate(CredentialStore base, CredentialStore overrides) {
		return new DelegatingCredentialStore(base, overrides);
	}

	@Override
	public boolean contains(String name) {
		return overrides.contains(name) || base.contains(name);
	}

	@Override
	public TextSecret getSecret(String name) throws WalletException {
		// The choice rests on contains. When the overriding store holds the name, its answer is
		// returned even if that answer is null; the base is asked only otherwise.
		return overrides.contains(name) ? overrides.getSecret(name) : base.getSecret(name);
	}

	@Override
	public String toString() {
		return "DelegatingCredentialStore [overrides=" + overrides + ", base=" + base + "]";
	}
}
