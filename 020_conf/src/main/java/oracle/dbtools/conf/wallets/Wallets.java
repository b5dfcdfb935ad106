/*
 * Finds the wallet file of a settings folder and reads or writes it. The folder is first resolved
 * against the injected configuration folder, when there is one. Then the wallet folder and the
 * auto-login wallet file name are appended. Reading gives null when the file is absent; writing
 * stages the wallet in a temporary file beside the target, then moves it into place.
 */
package oracle.dbtools.conf.wallets;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Reads and writes the wallets of the configuration folder: each settings folder (global, or a
 * pool's folder) keeps its wallet in {@code wallet/cwallet.sso} beneath it.
 */
@Provides
public class Wallets {

	/**
	 * @param confFolder the configuration folder relative folders are resolved against, may be
	 *                   null
	 * @param log        the log, may be null
	 */
	@Inject
	public Wallets(@Optional @Named("conf-folder") Path confFolder, @Optional Log log) {
		this.confFolder = confFolder;
		// Without an injected log, messages go to FallbackLog, so log is never null in the other
		// methods.
		this.log = log == null ? FallbackLog.log() : log;
	}

	/**
	 * @param folder a settings folder
	 * @return its wallet, or null if it has none
	 * @throws IOException if the wallet exists but cannot be read
	 */
	public Wallet read(Path folder) throws IOException {
		Path file = file(folder);
		// A missing file and a directory in its place both give null rather than an error.
		if (!Files.isRegularFile(file)) {
			return null;
		}
		return Wallet.read(file);
	}

	/**
	 * Writes the wallet of a settings folder, creating the wallet folder if need be. The file is
	 * replaced as a whole, so a reader never sees it half written.
	 *
	 * @param folder a settings folder
	 * @param wallet the wallet
	 * @throws IOException if it cannot be written
	 */
	public void write(Path folder, Wallet wallet) throws IOException {
		Path file = file(folder);
		Files.createDirectories(file.getParent());
		// The staging file is created in the wallet folder itself, so the later move stays on one
		// file store, as an atomic move requires.
		Path staged = Files.createTempFile(file.getParent(), Wallet.AUTO_LOGIN_WALLET, ".tmp");
		try {
			try (OutputStream out = Files.newOutputStream(staged)) {
				wallet.write(out);
			}
			// With ATOMIC_MOVE the move either replaces the target whole or throws; it never falls
			// back to copying bytes into the target.
			Files.move(staged, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			log.fine("Wrote the wallet " + file);
		} finally {
			// After a successful move the staged path no longer exists, so this does nothing;
			// after a failed write or move it removes the leftover temporary file.
			Files.deleteIfExists(staged);
		}
	}

	@Override
	public String toString() {
		return "Wallets [confFolder=" + confFolder + "]";
	}

	private Path file(Path folder) {
		// A null confFolder leaves folder as given, and an absolute folder wins anyway, since
		// Path.resolve returns an absolute argument unchanged; confFolder /c with folder
		// databases/default gives /c/databases/default/wallet/ plus the wallet file name.
		Path resolved = confFolder == null ? folder : confFolder.resolve(folder);
		return resolved.resolve(WALLET_FOLDER).resolve(Wallet.AUTO_LOGIN_WALLET);
	}

	private final Path confFolder;
	private final Log log;

	private static final String WALLET_FOLDER = "wallet";
}
