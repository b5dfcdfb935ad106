/*
 * Moves the secret properties of <config>/databases/<pool>/pool.xml into the wallet of that pool
 * folder, then rewrites pool.xml without them. migrateSecrets reads the existing wallet at most
 * once, keeps secrets the wallet already holds, and adds the rest to a new or modified wallet. It
 * writes that wallet and only then strips the properties from the XML. The three protected steps
 * can be overridden, and getInstance hands out one shared object that keeps no per-call state.
 */
package oracle.dbtools.installer.migrate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.ucp.DatabaseSpecifier;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationBase;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Migrates the secrets found in a database pool's pool.xml file into the
 * wallet of that pool and removes them from the xml file.
 */
public class SecretsMigrate {
	private static SecretsMigrate instance;

	
	public void migrateSecrets(Log log, String configLoc, String dbPool) throws IOException {
		// Null or empty arguments, or a missing pool.xml, return silently without touching
		// anything.
		if(NullOrEmpty.nullOrEmpty(configLoc) || NullOrEmpty.nullOrEmpty(dbPool)) {
			return;
		}
		Path configPath = Paths.get(configLoc);
		Path poolPath = configPath.resolve("databases").resolve(dbPool).resolve("pool.xml");
		if (!Files.exists(poolPath)) {
			return;
		}
		
		List<String> removePropList = new ArrayList<String>();
		Wallets wallets = createWallets(configPath);

		Path ucpConfigurationFile = poolPath;
		ConfigurationMap conf =  oracle.dbtools.conf.ConfigurationMap.read(ucpConfigurationFile);
		boolean updateWallet = false;
		boolean readWallet = false;
		Wallet.Builder newWallet = null;
		Wallet existingWallet = null;
		String user = null;
		DatabaseSpecifier specifier = null;
		
		for (String property : conf.propertyNames()) {
			// Names are lowercased before the secret check. Every match is removed from the XML
			// whether or not the wallet already holds it.
			if(ConfigurationBase.isSecret( property.toLowerCase())) {
				removePropList.add(property);
				log.fine("find a secret property : " + property + " in "+poolPath);
				boolean isdbPassword = "db.password".equalsIgnoreCase(property);

				//only check secrets(key with contain password or trust) and only need read one time.
				if(existingWallet == null && !readWallet){
					existingWallet = wallets.read(poolPath.getParent());
					readWallet = true;
				}
				
				// db.password is stored against a user name, which defaults to ORDS_PUBLIC_USER
				// when db.username is absent.
				if(isdbPassword && user == null){
					user = conf.get("db.username", "ORDS_PUBLIC_USER");
				}
				
				if(isdbPassword && specifier == null) {
					specifier = DatabaseSpecifier.from(conf);
					// When the config yields no database specifier, a wallet with exactly one
					// service alias supplies it. With zero or several aliases the password is
					// stored under its property name instead.
					if(specifier==null && existingWallet != null && existingWallet.serviceAliases().size() == 1 ) {
						specifier = DatabaseSpecifier.from(Iterables.first(existingWallet.serviceAliases()));
					}
				}
				
				TextSecret secretFromExistingWallet = null;
				//if existWallet not exist, only create new wallet one time.
				if(existingWallet == null && newWallet == null){
							newWallet = Wallet.builder();
							log.info(InstallCommandLineMessages.get("CREATING_NEW_WALLET"));
				} else if(existingWallet != null ) {
					//password or trust with alias
					if(isdbPassword && specifier!= null){
						secretFromExistingWallet = existingWallet.getSecret(specifier.specifier(), user);
					} else {
						secretFromExistingWallet = existingWallet.getSecret(property);
					}
					
					//only initialize one time after check if secrets already exist in wallet.
					if(secretFromExistingWallet == null && newWallet == null) {
						newWallet = existingWallet.modify();
					}
				}
				
				//if the wallet already has the property there is no need to update it, just remove the property from the xml file.
				if (existingWallet!= null && secretFromExistingWallet != null) {	
					log.info(InstallCommandLineMessages.format("REMOVE_PROPERTY_IN_XML_WITHOUT_WALLET_UPDATE", property, poolPath));
				} else {
					updateWallet = true;
					log.info(InstallCommandLineMessages.format("REMOVE_PROPERTY_IN_XML_WITH_WALLET_UPDATED", property, poolPath));
					TextSecret secretFromConfig = conf.getSecret(property);
					if(isdbPassword && specifier != null) {
						newWallet.set(specifier, user, secretFromConfig);
						
					} else {
						newWallet.set(property, secretFromConfig);
					}
				}
			}			
		}

		// The wallet is written before the XML is rewritten, so if the write throws, pool.xml
		// keeps its secrets.
		if(updateWallet) {
			updateWallet(log, poolPath, wallets, newWallet.build());
		}
		
		removeSecretProperties(log, ucpConfigurationFile, conf, removePropList);
	
	}
	
	protected Wallets createWallets(Path configPath) {
		return new Wallets(configPath, null);
	}

	protected void updateWallet(Log log, Path poolPath, Wallets wallets, Wallet newWallet) throws IOException {
		wallets.write(poolPath.getParent(), newWallet);
		log.info(InstallCommandLineMessages.get("WALLET_CREATED_UPDATED"));
	}
	
	protected void removeSecretProperties(Log log, Path ucpConfigurationFile, ConfigurationMap conf,List<String> propertyList) throws IOException{
		// An empty list leaves pool.xml untouched.
		if(propertyList == null || propertyList.isEmpty()) {
			return;
		}
		ConfigurationMap confsetting = conf.modify().remove(propertyList).build();
		// Overwrites the file with the serialized configuration, minus the removed keys.
		try (OutputStream out = Files.outputStream(ucpConfigurationFile); InputStream in = confsetting.asInputStream()) {
			IOStreamsProvider.getInstance().copy(in,out);
		} 

		log.info(InstallCommandLineMessages.format("XML_UPDATED", ucpConfigurationFile) );
	}
		
	/**
	 * Synchronized lazy creation, so concurrent first calls still get a single instance.
	 */
	public synchronized static SecretsMigrate getInstance() {
		if (instance == null) {
			instance = new SecretsMigrate();
		}
		return instance;
	}


}
