/*
 * Copies wallet entries from the global/wallet folder under a legacy root into the same folder
 * under a local root. Entries whose alias starts with the legacy prefix are renamed to the local
 * prefix and written to a new cwallet.sso; other entries are left out. Instances come from the
 * constructor or from the Builder, which sets the two root paths.
 */
package oracle.dbtools.installer.migrate;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Set;

import oracle.dbtools.common.SensitiveCredentials;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Migrates the global wallet
 */
public class GlobalWallet {
	private static final String GLOBAL_FOLDER = "global";
	private static final String WALLET_FOLDER = "wallet";
	private static final String LEGACY_PU_POOL_ID = "|apex|pu|";
	private static final String LOCAL_PU_POOL_ID = "|default|lo|";

	private final Path legacyPath;
	private final Path localPath;
	private final Log log;

	public GlobalWallet(Log log, Path legacyPath, Path localPath) {
		this.log = log;
		this.legacyPath = legacyPath;
		this.localPath = localPath;
	}

	/**
	 * Move ATP password from legacy global wallet to local wallet
	 * 
	 * @throws IOException
	 */
	public void migrate() throws IOException {
		Path legacyWalletPath = atpWalletPath(legacyPath);
		// A missing legacy wallet is only logged at fine level and nothing is created.
		if (Files.exists(legacyWalletPath)) {
			Wallet legacyWallet = Wallet.read(legacyWalletPath);

			Set<String> aliases = legacyWallet.secrets();
			// An empty legacy wallet creates nothing; otherwise the local file is written whether
			// or not any alias matched.
			if(aliases.size() > 0) {
				Path localWalletPath = atpWalletPath(localPath);
	
				if (!Files.exists(localWalletPath)) {
					java.nio.file.Files.createDirectories(localWalletPath);
				}
		
				// Build the file name of the local wallet
				Path localWalletName = localWalletPath.resolve("cwallet.sso");
		
				Wallet.Builder autoLoginWallet = Wallet.builder();
				for (String alias : aliases) {
					if (alias.startsWith(LEGACY_PU_POOL_ID)) {
						// replace swaps every occurrence of the prefix, so "|apex|pu|db.password"
						// becomes "|default|lo|db.password".
						String puAlias = alias.replace(LEGACY_PU_POOL_ID, LOCAL_PU_POOL_ID);
						// Secure settings are copied as secrets; other entries are read as text
						// and stored as char arrays.
						if (isSecret(alias)) {
							autoLoginWallet.set(puAlias, legacyWallet.getSecret(alias));
						} else {
							autoLoginWallet.set(puAlias, legacyWallet.get(alias).toCharArray());
						}
						log.fine("migrateGlobalWallet, oldAlias="+ alias + " newAlias="+ puAlias);
					}
				}
				try(OutputStream out = Files.outputStream(localWalletName)){
					autoLoginWallet.build().write(out);
				}
			}
		} else {
			log.fine(InstallCommandLineMessages.format("INFO_FILE_NOT_EXIST", legacyWalletPath.toString()));
		}
	}

	private static boolean isSecret(String entryName) {
		return SensitiveCredentials.isSecureSetting(entryName);
	}

	/**
	 * Resolves <parent>/global/wallet and is used for both the source and the target.
	 */
	public static Path atpWalletPath(Path parent) {
		return parent.resolve(GLOBAL_FOLDER).resolve(WALLET_FOLDER);
	}

	public static Builder builder(Log log) throws IOException{
		return new Builder(log);
	}

	public static class Builder{
		private Path legacyPath;
		private Path localPath;
		private final Log log;
		Builder(Log log){
			this.log=log;
		}
		public GlobalWallet build(){
			return new GlobalWallet(log, legacyPath, localPath);
		}
		public Builder legacyPath(Path path) {
			legacyPath = path;
			return this;
		}
		public Builder localPath(Path path) {
			localPath = path;
			return this;
		}

	}


}
