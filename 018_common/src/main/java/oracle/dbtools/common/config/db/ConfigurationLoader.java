/*
 * Guava CacheLoader that builds the effective SecureConfiguration for a data source when the cache
 * misses. It reads the shared defaults file and the pool file, and pool values override defaults.
 * It then inlines an external wallet zip as a secret and adds the service-name and
 * resource-template settings. With a wallet configured, the result is wrapped in a
 * CredentialConfiguration backed by wallet entries prefixed with an identifier string; without
 * one, the plain map is returned.
 */
package oracle.dbtools.common.config.db;

import com.google.common.cache.CacheLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.SecretImpl;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.SensitiveCredentials;
import oracle.dbtools.common.TextImpl;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.common.wallet.CredentialStore;
import oracle.dbtools.common.wallet.DelegatingCredentialStore;
import oracle.dbtools.common.wallet.PrefixedCredentialStore;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.CredentialConfiguration;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Loader of {@link SecureConfiguration}.
 * <p>
 * Takes the data source identifier and loads the defaults, the pool specific configuration and
 * wallet entries for that data source
 * </p>
 *
 */
final class ConfigurationLoader extends CacheLoader<DataSourceIdentifier, SecureConfiguration> {

    ConfigurationLoader(Log log, Path defaultConf, Path poolFolder, Wallet wallet, boolean resourceTemplatesEnabled) {
        this.log = log;
        this.poolFolder = poolFolder;
        this.defaultsPath = defaultConf;
        this.wallet = wallet;
        this.resourceTemplatesEnabled = resourceTemplatesEnabled;
    }
    
    @Override
    public SecureConfiguration load(DataSourceIdentifier identifier) throws IOException {
        
        DataSourceIdentifier id = identifier.poolIdentifier();
        // The file name comes from the pool identifier's pool type and pool name, giving
        // <name>.xml inside poolFolder.
        String confName = id.poolType().poolName(id.pool());
        Path poolConf = poolFolder.resolve(confName+".xml");
        
        // Both files must exist; otherwise load throws NoSuchFileException, which propagates out
        // of the cache load.
        Map<String, TextOrTextSecret> defaults = load(defaultsPath).toMap();
        Map<String, TextOrTextSecret> poolSettings = load(poolConf).toMap();
        
        // Pool settings overwrite defaults key by key: defaults db.port=1521 and pool db.port=1522
        // give 1522, while keys found only in defaults keep their values.
        Map<String, TextOrTextSecret> merged = new LinkedHashMap<>(defaults);
        merged.putAll(poolSettings);
		// get the wallet zip, the path is resolved against the parent of the pool folder
		Path walletArchivePath = merged.containsKey("db.wallet.zip.path")
			? poolFolder.getParent().resolve(merged.get("db.wallet.zip.path").getText())
			: null;
		
		// copy the contents of the wallet.zip to wallet.zip entry and remove the wallet.zip.path entry
		if (walletArchivePath != null) {
			// The archive is read fully, Base64-encoded and stored as a secret under
			// db.wallet.zip. For example, poolFolder /conf/databases with
			// db.wallet.zip.path=wallet.zip reads /conf/wallet.zip. A read failure is logged and
			// loading continues without the archive.
			if (Files.isRegularFile(walletArchivePath)) {
				try (InputStream contents = Files.newInputStream(walletArchivePath)) {
					byte[] bytes = IOStreamsProvider.getInstance().asByteArray(contents);
					String encoded = Base64.getEncoder().encodeToString(bytes);
	                TextSecret secret = SecretsUtil.toTextSecret(encoded.toCharArray(), true);
					merged.put("db.wallet.zip", new SecretImpl(secret));
				} catch (IOException e) {
					log.severe(e);
				}
			} else if (Files.isDirectory(walletArchivePath)) {
				// Directories and missing paths are only logged as severe; no wallet content is
				// added.
				log.severe("External wallet archive path must be a zip archive: " + walletArchivePath.toString());
			} else {
				log.severe("External wallet archive path not found: " + walletArchivePath.toString());
			}
		}
		// Removed in every case, so the path key never appears in the resulting configuration,
		// even when the archive could not be read.
		merged.remove("db.wallet.zip.path");
		
		
        // The suffix key acts only as a switch; its value is never read here.
        boolean hasServiceNameSuffix = merged.containsKey("db.serviceNameSuffix");
        String serviceName = id.service();
        if (hasServiceNameSuffix && serviceName != null) {
            //change serviceName
            merged.put("db.servicename", new TextImpl(serviceName));
        }
		// The flag is only ever set to true; when disabled, any value from the files is left as it
		// is.
		if (resourceTemplatesEnabled) {
			merged.put("resource.templates.enabled", new TextImpl("true"));
		}
		ConfigurationMap conf = ConfigurationMap.from(merged);

		if (wallet != null) {
			boolean isServiceSpecific = serviceName != null;
			String serviceSpecificPrefix = id.toString();

			if (isServiceSpecific) {
				// For service specific requests (with a service name/alias), only service specific data should be used (none from
				// the enclosing pool)
				CredentialStore secrets = PrefixedCredentialStore.prefix(wallet, serviceSpecificPrefix);
				CredentialConfiguration secure = CredentialConfiguration.from(conf, secrets, SensitiveCredentials.getSecretPropertyNames());
				return secure;
			}

			// Without a specific service alias, data should come from the pool
			DataSourceIdentifier poolOnly = id.modify().service(null).build();
			// Pool-level secrets come from the wallet, combined through DelegatingCredentialStore
			// with entries prefixed by the identifier with its service cleared.
			CredentialStore poolSpecific = DelegatingCredentialStore.delegate(wallet, PrefixedCredentialStore.prefix(wallet, poolOnly.toString()));
			CredentialStore secrets = (serviceName == null) ? poolSpecific : DelegatingCredentialStore.delegate(poolSpecific, PrefixedCredentialStore.prefix(wallet, serviceSpecificPrefix));
			// Both wallet branches wrap conf with the same secret property names from
			// SensitiveCredentials; only the credential store differs.
			CredentialConfiguration secure = CredentialConfiguration.from(conf, secrets, SensitiveCredentials.getSecretPropertyNames());
			return secure;
		}

		// Without a wallet, the merged file settings are returned with no credential lookup.
		return conf;
    }

    /**
     * Reads the file into a SortedProperties through ConfigFiles before converting it; a missing
     * file is reported as NoSuchFileException with the path as its message.
     */
    private SecureConfiguration load(Path resource) throws IOException {
        SortedProperties props = new SortedProperties();
        if (Files.exists(resource)) {
            ConfigFiles.load(props, resource);
            return ConfigurationMap.from(props);
        } else {
            throw new NoSuchFileException(resource.toString());
        }
    }
    


    private final Path defaultsPath;
    private final Path poolFolder;
    private final boolean resourceTemplatesEnabled;
    private final Wallet wallet;
    private final Log log;
	
}
