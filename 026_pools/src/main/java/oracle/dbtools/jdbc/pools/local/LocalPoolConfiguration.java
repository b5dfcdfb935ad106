package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.ucp.DatabaseSpecifier;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.conf.ConfigurationBase;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * SecureConfiguration implementation for a local pool. This class
 * encapsulates the file configuration settings
 * and the contents of a wallet file if present for a pool.
 * 
 * Collectively these settings are then envisaged as a single source of
 * configuration for a given pool project.
 */
class LocalPoolConfiguration extends ConfigurationBase implements SecureConfiguration, DataSourceConfigurator {

    /**
     * File settings with wallet entries merged in. All reads delegate to it.
     */
    private final SecureConfiguration conf;
    private final Wallet wallet;
    
    public LocalPoolConfiguration(ConfigurationMap conf, Wallet wallet) {
        this.conf = withObsfuscatedPassword(conf, wallet);
        this.wallet = wallet;
    }
  
    /**
     * Applies wallet credentials directly to the builder. Does nothing when there is no wallet.
     */
    public void configure(DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException {
        if(this.wallet != null) {
            //N.B. configure any credentials in the local wallet against the datasource regardless of whether they
            //are obscured in the configuration.
            this.wallet.configure(dataSourceBuilder);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return conf.equals(obj);
    }

    @Override
    public String get(String name) {
        return conf.get(name);
    }

    @Override
    public int hashCode() {
        return conf.hashCode();
    }

    @Override
    public Iterable<String> propertyNames() {
        return conf.propertyNames();
    }

    @Override
    public TextOrTextSecret getTextOrTextSecret(String name) {
        return conf.getTextOrTextSecret(name);
    }

    @Override
    public Map<String, TextOrTextSecret> toMap() {
        return conf.toMap();
    }
    
    /*
     * @return true if the parameter string matches a name which represents any
     * 'synthetic' or additional secret which may be filled in when reading
     * secrets from wallets.
     */
    private static boolean syntheticSecret(String secretName) {
        // Prefix matching also covers any name that extends one of these entries.
        return secretName.startsWith("oracle.security.client.connect_string") ||
               secretName.startsWith("oracle.security.client.username") ||
               secretName.startsWith("oracle.security.client.password");
    }
        
    /**
     * Obfuscates password in the provided SecureConfiguration based on the wallet, if provided, and the DatabaseSpecifier in the SecureConfiguration
     * @param existing existing configuration
     * @param wallet the wallet
     * @return an instance of ConfigurationMap with obfuscated password
     */
    private static ConfigurationMap withObsfuscatedPassword(ConfigurationMap existing, Wallet wallet) {
        ConfigurationMap.Builder modified = null;
        if (wallet != null) {
            DatabaseSpecifier specifier = DatabaseSpecifier.from(existing);
            if (specifier != null) {
                String user = existing.get("db.username");
                if (user != null) {
                    try {
                        // Lookup failures are logged only at finest, leaving db.password as it was
                        // in the file settings.
                        TextSecret secret = wallet.getSecret(specifier.toString(), user);
                        if (secret != null) {
                            modified = existing.modify();
                            modified.add("db.password", SecretsUtil.appendToTextSecret(SecretsUtil.ENCRYPTED_PASSWORD_INDICATOR, secret));
                        }
                    } catch (IllegalArgumentException ie) {
                        FallbackLog.log().finest(ie);
                    } catch (WalletException e) {
                        FallbackLog.log().finest(e);
                    }

                }
            }
            // Every wallet entry except the connect string, username and password ones is copied
            // in. Secrets are combined with the indicator, and text is copied as plain text.
            for (String entryName : wallet.secrets())  {
                // An entry may be marked as missing if an associated username
                // has not been set
                // this may be disregarded as the wallet is a trusted source
                // and non null entries will only represent valid passwords,
                // or the pool may be mis-configured.
                if (!syntheticSecret(entryName)) {
                    try {
                        final TextOrTextSecret textOrTextSecret = wallet.getTextOrTextSecret(entryName);
                        if (textOrTextSecret != null) {
                            // Some secrets may be both 'txt' and 'secret'
                            if (modified == null) {
                                modified = existing.modify();
                            }
                            if (textOrTextSecret.isSecret()) {
                                final TextSecret secret = textOrTextSecret.getSecret();
                                modified.add(entryName,
                                             SecretsUtil.appendToTextSecret(SecretsUtil.ENCRYPTED_PASSWORD_INDICATOR,
                                                                            secret));
                            } else {
                                final String plainText = textOrTextSecret.getText();
                                modified.add(entryName, plainText);
                            }
                        }
                    } catch (WalletException e) {
                        // An unreadable entry is skipped, and the remaining entries are still
                        // copied.
                        FallbackLog.log().finest(e);
                    }
                }
            }
        }        
        // With no wallet changes, the existing map is returned as is only when conf.use.wallet
        // already parses as true. Otherwise a copy with it set to true is built.
        if (modified == null) {
            boolean useWalletConfigured = (boolean)PrimitiveTypes.valueOf(existing.get("conf.use.wallet", "false"), Boolean.class);
            if (useWalletConfigured) {
                return existing;
            } else {
                return existing.modify().add("conf.use.wallet", "true").build();
            }
        } else {
            // this is determined based on wallet file, no parameters checked
            modified.add("conf.use.wallet", "true");
            return modified.build();
        }
    }
}
