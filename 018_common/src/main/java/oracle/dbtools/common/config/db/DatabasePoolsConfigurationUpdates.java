/*
 * Writes a set of updated data source settings to stored configuration resources within one
 * serializer update. start takes the current defaults, opens a serializer update and passes both
 * to an updater. The updater rewrites the defaults resource only when their plain-text form has
 * changed. It stores each pool as only the properties that differ from the updated defaults. When
 * the updated defaults set conf.use.wallet, each property ending in .password is taken out of the
 * stored settings and put into one wallet, which close writes before it finishes the update.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Map;

import oracle.dbtools.common.SecretImpl;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.pools.DataSourceConfigurationUpdates;
import oracle.dbtools.common.pools.DataSourceConfigurations;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.CredentialConfiguration;
import oracle.dbtools.conf.legacy.LegacyConfiguration;
import oracle.dbtools.conf.rest.ConfigurationSerializer;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
@ApplicationScoped
public class DatabasePoolsConfigurationUpdates implements DataSourceConfigurationUpdates {
    private final DataSourceConfigurations confs;
    private final ConfigurationSerializer serializer;
    private final Wallets wallets;

	/**
	 * wallets may be null. The updater then never reads a stored wallet, but with conf.use.wallet
	 * set it still writes a new wallet on close.
	 */
	@Inject
    DatabasePoolsConfigurationUpdates(final DataSourceConfigurations confs, final ConfigurationSerializer serializer,
            @Optional final Wallets wallets) {
        this.confs = confs;
        this.serializer = serializer;
        this.wallets = wallets;
    }

    @Override
    public DataSourceConfigurations confs() {
        return confs;
    }

    @Override
    public Updater start(final SecureConfiguration updatedDefaults) throws IOException {
        // The existing defaults are read from confs when the session starts, so every later
        // comparison is against them. Only close writes the wallet and calls finish on the
        // serializer update.
        return new DatabasePoolsUpdater(confs.defaults(), updatedDefaults, serializer.startUpdate());
    }

    /**
     * Compares the plainText maps of the two inputs, so secret and password properties are
     * compared as SecretImpl values built from their secrets.
     */
    private boolean equals(final SecureConfiguration expected, final SecureConfiguration actual) {
        final ConfigurationMap plainTextExpected = plainText(expected);
        final ConfigurationMap plainTextActual = plainText(actual);

        return plainTextExpected.equals(plainTextActual);
    }

    /**
     * Each key that a CredentialConfiguration marks as secret, or whose name ends in .password, is
     * added as a SecretImpl of its secret. Every other key keeps its text-or-secret value. For an
     * input that is not a CredentialConfiguration, secrets stays null and only the password check
     * applies.
     */
    private ConfigurationMap plainText(final SecureConfiguration input) {
        final CredentialConfiguration secrets =
                input instanceof CredentialConfiguration ? (CredentialConfiguration) input : null;
        final ConfigurationMap.Builder plainTextBuilder = ConfigurationMap.builder();

        for (final String key : input.propertyNames()) {
            plainTextBuilder.add(
                    key,
                    (secrets != null) && secrets.isSecret(key)
                            ? (TextOrTextSecret) new SecretImpl(secrets.getSecret(key))
                            : isPassword(key)
                                    ? (TextOrTextSecret) new SecretImpl(input.getSecret(key))
                                    : input.getTextOrTextSecret(key));
        }

        return plainTextBuilder.build();
    }

    /**
     * An absent conf.use.wallet means no wallet; any text that is present is converted to a
     * Boolean through PrimitiveTypes.
     */
    private boolean useWallet(final SecureConfiguration defaults) {
        final String text = defaults.get("conf.use.wallet");

        if (text != null) {
            return (boolean) PrimitiveTypes.valueOf(text, Boolean.class);
        }

        return false;
    }

    /**
     * The match is by suffix only: db.password matches, but a bare password key has no dot and
     * does not.
     */
    private static boolean isPassword(final String name) {
        return name.endsWith(".password");
    }

    /**
     * Returned by difference when nothing differs, so a pool that matches the defaults is stored
     * as an empty configuration.
     */
    private static final ConfigurationMap EMPTY = ConfigurationMap.empty();

    /**
     * Collects the resources for one update session. Wallet entries build up across every store
     * call, over those of the stored wallet, and are written only once, in close.
     */
    private class DatabasePoolsUpdater implements Updater {
        private final SecureConfiguration updatedDefaults;
        private final ConfigurationSerializer.Updater updater;
        private final boolean useWallet;
        private final Wallet.Builder wallet;
        /**
         * Null when the wallet is off, when no Wallets service is bound, or when the read gives
         * null. removeAliases then has nothing to drop.
         */
        private final Wallet existingWallet;

        DatabasePoolsUpdater(
                final SecureConfiguration existingDefaults,
                final SecureConfiguration updatedDefaults,
                final ConfigurationSerializer.Updater updater) throws IOException {
            this.updatedDefaults = updatedDefaults;
            this.updater = updater;

            this.useWallet = useWallet(updatedDefaults);
            // The wallet file is written whole, so it starts from the stored entries; a store or
            // remove of a pool replaces only the entries of that pool.
            existingWallet = useWallet && wallets != null ? wallets.read(Paths.get(DataSourceConfigurationsProvider.GLOBAL_FOLDER)) : null;
            wallet = existingWallet == null ? Wallet.builder() : existingWallet.modify();

            // The outer equals has to be named explicitly: the inner class inherits a member named
            // equals from Object, and that member hides the outer method.
            final boolean defaultsModified =
                    !DatabasePoolsConfigurationUpdates.this.equals(existingDefaults, updatedDefaults);

            if (defaultsModified) {
                // A null id stands for the defaults. They are written whole, and their passwords
                // go into the wallet under their bare property names.
                store(null, updatedDefaults);
            }
        }

        @Override
        public void close() throws IOException {
            // The wallet is written before finish so it belongs to the same update. If no password
            // was stored, the wallet is still written, with the entries it already held.
            if (useWallet) {
                updater.storeConfigurationResource("global/wallet/cwallet.sso", wallet.build().asInputStream());
            }

            updater.finish();
        }

        @Override
        public Updater remove(final DataSourceIdentifier id) throws IOException {
            // The pool's wallet entries leave only the builder here. The stored wallet loses them
            // when close writes it.
            final String name = name(id);

            removeAliases(id);
            updater.removeConfigurationResource(name);

            return this;
        }

        @Override
        public Updater store(final DataSourceIdentifier id, final SecureConfiguration conf) throws IOException {
            final String name = name(id);
            // A pool keeps only the result of difference against the updated defaults; the
            // defaults themselves are stored as given.
            final SecureConfiguration overidden = id == null ? conf : difference(updatedDefaults, conf);
            final SecureConfiguration withoutSecrets = stripSecrets(id, overidden);
            try (final InputStream content = asInputStream(withoutSecrets)) {
                updater.storeConfigurationResource(name, content);
            }

            return this;
        }

        private InputStream asInputStream(final SecureConfiguration conf) throws IOException {
            return ConfigFiles.toInputStream(conf);
        }

        /**
         * Combines SecretsUtil.ENCRYPTED_PASSWORD_INDICATOR with the secret through
         * SecretsUtil.appendToTextSecret.
         */
        private TextSecret cipherText(final TextSecret secret) {
            return SecretsUtil.appendToTextSecret(SecretsUtil.ENCRYPTED_PASSWORD_INDICATOR, secret);
        }

        /**
         * Compares plain-text maps, as equals does, and keeps the result of Maps.difference. A
         * password key whose secret in actual begins with '@' has its value rebuilt through
         * cipherText; all other entries are copied unchanged.
         */
        private SecureConfiguration difference(final SecureConfiguration expected, final SecureConfiguration actual) {
            final ConfigurationMap plainTextExpected = plainText(expected);
            final ConfigurationMap plainTextActual = plainText(actual);
            final ConfigurationMap plainTextDiff =
                    ConfigurationMap.from(Maps.difference(plainTextExpected.toMap(), plainTextActual.toMap()));

            if (plainTextDiff.isEmpty()) {
                return EMPTY;
            }

            final ConfigurationMap.Builder cipherText = ConfigurationMap.builder();

            for (final Map.Entry<String, TextOrTextSecret> entry : plainTextDiff.toMap().entrySet()) {
                final String key = entry.getKey();
                TextOrTextSecret value = entry.getValue();

                if (isPassword(key)) {
                    final TextSecret actualValue = actual.getSecret(key);

                    if (isObfuscated(actualValue)) {
                        value = new SecretImpl(cipherText(value.getSecret()));
                    }
                }

                cipherText.add(key, value);
            }

            return cipherText.build();
        }

        private boolean isObfuscated(final TextSecret secret) {
            return (secret != null) && SecretsUtil.startWith(secret, '@');
        }

        /**
         * null maps to the legacy name for defaults. A pool maps to the legacy name of the pool
         * name that its pool type gives for id.pool().
         */
        private String name(final DataSourceIdentifier id) {
            if (id == null) {
                return LegacyConfiguration.name("defaults");
            }

            return LegacyConfiguration.name(id.poolType().poolName(id.pool()));
        }

        private String prefixedAlias(final DataSourceIdentifier id, final String property) {
            // For an id whose text is pool1, db.password gives pool1|db.password. An empty
            // property gives pool1|, the prefix shared by every alias of that pool.
            return id == null ? property : id.toString() + '|' + property;
        }

        /**
         * Drops the stored password entries of a pool, so that what this session stores for it
         * replaces them. The defaults' entries stay, as their stored settings never hold them.
         */
        private void removeAliases(final DataSourceIdentifier id) {
            if (existingWallet != null && id != null) {
                for (final String alias : existingWallet.secrets()) {
                    if (isPassword(alias) && alias.startsWith(prefixedAlias(id, ""))) {
                        wallet.remove(alias);
                    }
                }
            }
        }

        /**
         * With the wallet on, the pool's stored aliases are dropped first. Each .password property
         * is then set in the wallet under its prefixed alias and removed from the copy that gets
         * stored. A WalletException becomes an IOException. With the wallet off, passwords stay in
         * the stored settings.
         */
        private SecureConfiguration stripSecrets(
                final DataSourceIdentifier id, final SecureConfiguration conf) throws IOException {
            if (useWallet) {
                removeAliases(id);
                final ConfigurationMap.Builder stripped = ConfigurationMap.builder().add(conf);

                for (final String property : conf.propertyNames()) {
                    if (isPassword(property)) {
                        final TextSecret secret = conf.getSecret(property);
                        final String prefixedAlias = prefixedAlias(id, property);

                        try {
                            wallet.set(prefixedAlias, SecretsUtil.toChar(secret));
                        } catch (final WalletException e) {
                            throw new IOException(e);
                        }

                        stripped.remove(property);
                    }
                }

                return stripped.build();
            }

            return conf;
        }
    }
}
