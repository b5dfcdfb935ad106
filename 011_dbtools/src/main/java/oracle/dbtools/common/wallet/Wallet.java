/*
 * Keeps the named secrets of an auto-login wallet in an immutable map sorted by name, and converts
 * that map to and from a PKCS#12 key store with no password. from and read parse the key store.
 * The getters look up single entries, or the numbered connect string, username and password
 * triples of service logins. asBytes rebuilds the key store for write, asInputStream and
 * configure. Changes go through Builder: modify copies the entries, the builder edits its own
 * copy, and build returns a new Wallet while the old one stays unchanged.
 */
package oracle.dbtools.common.wallet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import oracle.dbtools.common.SecretImpl;
import oracle.dbtools.common.SensitiveCredentials;
import oracle.dbtools.common.TextImpl;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.ucp.DatabaseSpecifier;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * An auto-login wallet: named secrets kept in a file (<code>cwallet.sso</code> in a wallet folder)
 * that can be opened without a password.
 * <p>
 * The file is a PKCS#12 key store with an empty password, a layout of this program's own that
 * stands in for the wallet format (the wallets of other tools do not share it). Each entry is a
 * secret key bag whose bytes hold the entry's name (UTF-8, length prefixed) followed by its value
 * in UTF-8; the key store's own aliases are only running numbers, since PKCS#12 does not keep the
 * case of aliases.
 * </p>
 * <p>
 * The logins of a database service follow the external password store convention: entries
 * <code>oracle.security.client.connect_string&lt;n&gt;</code>,
 * <code>oracle.security.client.username&lt;n&gt;</code> and
 * <code>oracle.security.client.password&lt;n&gt;</code> hold a connect string (the service
 * specifier), a user and its password. The admin and CDB admin logins of a service use the connect
 * strings <code>&lt;specifier&gt;#admin</code> and <code>&lt;specifier&gt;#cdbAdmin</code>.
 * </p>
 * <p>
 * Basic credentials for a host are the entry <code>basic:&lt;host&gt;</code>, holding
 * <code>user:password</code>; OAuth client settings for a host are the entries
 * <code>oauth:&lt;setting&gt;:&lt;host&gt;</code>.
 * </p>
 */
public class Wallet implements CredentialStore, DataSourceConfigurator {

	/** The file name of an auto-login wallet in a wallet folder. */
	public static final String AUTO_LOGIN_WALLET = "cwallet.sso";

	/**
	 * Connect string, username and password entries share a number suffix; one login is the three
	 * entries with the same number.
	 */
	static final String CONNECT_STRING = "oracle.security.client.connect_string";
	static final String USERNAME = "oracle.security.client.username";
	static final String PASSWORD = "oracle.security.client.password";
	/**
	 * Added to the end of a service specifier to form the connect strings of its admin and CDB
	 * admin logins.
	 */
	static final String ADMIN_SUFFIX = "#admin";
	static final String CDB_ADMIN_SUFFIX = "#cdbAdmin";
	static final String BASIC_PREFIX = "basic:";
	static final String OAUTH_PREFIX = "oauth:";

	private static final String KEY_STORE_TYPE = "PKCS12";
	private static final String KEY_ALGORITHM = "AES";
	/**
	 * The same empty password protects both the key store and each of its entries, which lets the
	 * wallet open without a password.
	 */
	private static final char[] NO_PASSWORD = new char[0];
	private static final String DRIVER_WALLET_LOCATION = "oracle.net.wallet_location";

	/**
	 * Sorted by name and unmodifiable. The sort order fixes the alias numbering in asBytes and
	 * decides which entry wins when two connect strings are equal.
	 */
	private final Map<String, TextSecret> entries;

	private Wallet(Map<String, TextSecret> entries) {
		// The map is copied, so later changes to a builder's map do not reach this wallet.
		this.entries = Collections.unmodifiableMap(new TreeMap<>(entries));
	}

	/**
	 * @return a builder of an empty wallet
	 */
	public static Builder builder() {
		return new Builder(Collections.emptyMap());
	}

	/**
	 * Reads a wallet.
	 *
	 * @param bytes the content of a wallet file
	 * @throws WalletException if the bytes are not a wallet
	 */
	public static Wallet from(byte[] bytes) throws WalletException {
		try {
			KeyStore store = KeyStore.getInstance(KEY_STORE_TYPE);
			store.load(new ByteArrayInputStream(bytes), NO_PASSWORD);
			Map<String, TextSecret> entries = new TreeMap<>();
			KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(NO_PASSWORD);
			// Aliases are used only to fetch each entry; the entry's name comes from its own
			// bytes.
			for (String alias : Collections.list(store.aliases())) {
				KeyStore.Entry entry = store.getEntry(alias, protection);
				// Entries other than secret keys, such as certificates, are skipped rather than
				// failing the read.
				if (!(entry instanceof KeyStore.SecretKeyEntry)) {
					continue;
				}
				byte[] content = ((KeyStore.SecretKeyEntry) entry).getSecretKey().getEncoded();
				try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(content))) {
					// The first two bytes give the length of the name written by writeUTF; every
					// byte after the name is the value.
					String name = in.readUTF();
					byte[] value = in.readAllBytes();
					entries.put(name, Secrets.instance().of(value, true).asText());
				} finally {
					// Erases this method's copy of the entry bytes once the value is wrapped, and
					// also when parsing fails.
					java.util.Arrays.fill(content, (byte) 0);
				}
			}
			return new Wallet(entries);
		} catch (IOException | GeneralSecurityException | RuntimeException e) {
			throw new WalletException("Not a readable wallet: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads a wallet file.
	 *
	 * @throws WalletException if the content is not a wallet
	 * @throws IOException     if it cannot be read
	 */
	public static Wallet read(InputStream in) throws IOException {
		// Reads the stream to its end; closing it is left to the caller.
		return from(in.readAllBytes());
	}

	/**
	 * Reads a wallet.
	 *
	 * @param path a wallet folder, holding {@value #AUTO_LOGIN_WALLET}, or a wallet file
	 * @throws WalletException if the content is not a wallet
	 * @throws IOException     if it cannot be read
	 */
	public static Wallet read(Path path) throws IOException {
		// A folder is read through its cwallet.sso file; any other path is read as the file
		// itself.
		Path file = Files.isDirectory(path) ? path.resolve(AUTO_LOGIN_WALLET) : path;
		try (InputStream in = Files.newInputStream(file)) {
			return read(in);
		}
	}

	/**
	 * @return the content of the wallet file
	 * @throws WalletException if it cannot be encoded
	 */
	public byte[] asBytes() throws WalletException {
		try {
			KeyStore store = KeyStore.getInstance(KEY_STORE_TYPE);
			// Loading from null creates an empty key store to fill.
			store.load(null, NO_PASSWORD);
			KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(NO_PASSWORD);
			// Aliases are only running numbers in name order (entry1, entry2 and so on), since
			// reading takes names from the bytes.
			int index = 0;
			for (Map.Entry<String, TextSecret> entry : entries.entrySet()) {
				byte[] content = encode(entry.getKey(), entry.getValue());
				try {
					// The algorithm name only labels the entry; the key bytes are the encoded name
					// and value.
					SecretKey key = new SecretKeySpec(content, KEY_ALGORITHM);
					store.setEntry("entry" + (++index), new KeyStore.SecretKeyEntry(key), protection);
				} finally {
					java.util.Arrays.fill(content, (byte) 0);
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Stored with the same empty password that from uses to open it.
			store.store(bytes, NO_PASSWORD);
			return bytes.toByteArray();
		} catch (IOException | GeneralSecurityException e) {
			throw new WalletException("Cannot write the wallet: " + e.getMessage(), e);
		}
	}

	/**
	 * @return a stream of the content of the wallet file
	 */
	public InputStream asInputStream() throws WalletException {
		return new ByteArrayInputStream(asBytes());
	}

	/**
	 * Writes the content of the wallet file.
	 */
	public void write(OutputStream out) throws IOException {
		out.write(asBytes());
	}

	/**
	 * Hands the wallet to the JDBC driver, which looks up the logins of the connect strings it
	 * holds.
	 */
	@Override
	public void configure(DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException {
		Properties properties = new Properties();
		// The whole wallet is placed in the connection properties as a base64 data URI, so the
		// driver needs no wallet file. Every call encodes the current entries again.
		properties.setProperty(DRIVER_WALLET_LOCATION, "data:;base64," + Base64.getEncoder().encodeToString(asBytes()));
		dataSourceBuilder.connectionProperties(properties);
	}

	@Override
	public boolean contains(String name) {
		// Null is answered here because the sorted map would throw on a null key.
		return name != null && entries.containsKey(name);
	}

	/**
	 * @return the text of the entry, or <code>null</code> if there is none
	 */
	public String get(String name) throws WalletException {
		TextSecret value = entries.get(name);
		// Decrypts the secret into an ordinary String.
		return value == null ? null : SecretsUtil.decryptSecret(value);
	}

	/**
	 * @return the basic credentials, <code>user:password</code>, of the host of the URI, or
	 *         <code>null</code>
	 */
	public TextSecret getBasicCredentials(URI uri) throws WalletException {
		if (uri == null || uri.getHost() == null) {
			return null;
		}
		return getSecret(BASIC_PREFIX + uri.getHost());
	}

	@Override
	public TextSecret getSecret(String name) throws WalletException {
		return name == null ? null : entries.get(name);
	}

	/**
	 * @param specifier the service specifier, the connect string of the login
	 * @param user      the user, matched ignoring case
	 * @return the password of the user's login to the service, or <code>null</code>
	 * @throws IllegalArgumentException if the specifier or user is missing
	 */
	public TextSecret getSecret(String specifier, String user) throws WalletException {
		if (specifier == null || user == null) {
			throw new IllegalArgumentException("A service specifier and a user are required");
		}
		// Tries the plain, admin and CDB admin connect strings in that order and returns the
		// password of the first login whose username matches. For specifier "lo" and user "ADMIN",
		// a login under "lo#admin" with username "admin" matches.
		for (String suffix : new String[] { "", ADMIN_SUFFIX, CDB_ADMIN_SUFFIX }) {
			String index = credentialIndex(specifier + suffix);
			// A missing username entry reads as null, which equalsIgnoreCase never matches.
			if (index != null && user.equalsIgnoreCase(get(USERNAME + index))) {
				// The password entry may be absent, which gives null even though the user matched.
				return entries.get(PASSWORD + index);
			}
		}
		return null;
	}

	/**
	 * @return the logins of the service, or <code>null</code> if the wallet has none
	 */
	public ServiceCredentials getService(String specifier) {
		if (specifier == null) {
			return null;
		}
		String user = credentialIndex(specifier);
		String admin = credentialIndex(specifier + ADMIN_SUFFIX);
		String cdbAdmin = credentialIndex(specifier + CDB_ADMIN_SUFFIX);
		// Returns null only when none of the three roles has a login; otherwise each absent role
		// gives a null user and a null password.
		if (user == null && admin == null && cdbAdmin == null) {
			return null;
		}
		return WalletCredentials.credentials(text(USERNAME, user), secret(PASSWORD, user), text(USERNAME, admin),
				secret(PASSWORD, admin), text(USERNAME, cdbAdmin), secret(PASSWORD, cdbAdmin));
	}

	/**
	 * @return the entry as a secret when its name is a secure setting, otherwise as text; or
	 *         <code>null</code> if there is none
	 */
	public TextOrTextSecret getTextOrTextSecret(String name) throws WalletException {
		TextSecret value = getSecret(name);
		if (value == null) {
			return null;
		}
		// Secure setting names stay wrapped as secrets; any other name is decrypted to plain text.
		return SensitiveCredentials.isSecureSetting(name) ? new SecretImpl(value) : new TextImpl(SecretsUtil.decryptSecret(value));
	}

	/**
	 * @return true if the wallet holds OAuth client settings for the host of the URI
	 */
	public boolean hasOAuthCredentials(URI uri) {
		if (uri == null || uri.getHost() == null) {
			return false;
		}
		// The host must follow a colon at the end of the name: "oauth:client_id:db.host" matches
		// host "db.host", but "oauth:client_id:x.db.host" does not.
		String suffix = ":" + uri.getHost();
		for (String name : entries.keySet()) {
			if (name.startsWith(OAUTH_PREFIX) && name.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return a builder holding the entries of this wallet
	 */
	public Builder modify() throws WalletException {
		// The builder works on a copy, so this wallet stays unchanged.
		return new Builder(entries);
	}

	/**
	 * @return the names of all entries
	 */
	public Set<String> secrets() {
		// A view of the unmodifiable map, so it cannot be changed through the returned set.
		return entries.keySet();
	}

	/**
	 * @return the service specifiers the wallet holds logins for
	 */
	public Set<String> serviceAliases() {
		// Keeps the order of entry names, which sort as text: connect_string10 comes before
		// connect_string2. A connect string that appears twice is listed once.
		Set<String> aliases = new LinkedHashSet<>();
		for (Map.Entry<String, TextSecret> entry : entries.entrySet()) {
			if (entry.getKey().startsWith(CONNECT_STRING)) {
				String connectString = SecretsUtil.decryptSecret(entry.getValue());
				// Admin and CDB admin connect strings are left out, so a service is listed only
				// when it has a plain user login.
				if (!connectString.endsWith(ADMIN_SUFFIX) && !connectString.endsWith(CDB_ADMIN_SUFFIX)) {
					aliases.add(connectString);
				}
			}
		}
		return Collections.unmodifiableSet(aliases);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Wallet)) {
			return false;
		}
		Wallet other = (Wallet) obj;
		// Names are compared first; values are then compared with areSecretsEqual rather than
		// equals.
		if (!entries.keySet().equals(other.entries.keySet())) {
			return false;
		}
		for (Map.Entry<String, TextSecret> entry : entries.entrySet()) {
			if (!SecretsUtil.areSecretsEqual(entry.getValue(), other.entries.get(entry.getKey()))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the names only, which stays consistent with equals because equal wallets have
		// equal name sets.
		return entries.keySet().hashCode();
	}

	@Override
	public String toString() {
		// Shows entry names only, never values.
		return "Wallet " + entries.keySet();
	}

	private String credentialIndex(String connectString) {
		return credentialIndex(entries, connectString);
	}

	private String text(String prefix, String index) {
		TextSecret value = index == null ? null : entries.get(prefix + index);
		return value == null ? null : SecretsUtil.decryptSecret(value);
	}

	private TextSecret secret(String prefix, String index) {
		return index == null ? null : entries.get(prefix + index);
	}

	/**
	 * @return the number n of the entry <code>connect_string&lt;n&gt;</code> holding the connect
	 *         string, or <code>null</code>
	 */
	private static String credentialIndex(Map<String, TextSecret> entries, String connectString) {
		// Scans every entry and decrypts each connect string. The first match in name order wins,
		// and the rest of its key is the number, so "oracle.security.client.connect_string3" gives
		// "3".
		for (Map.Entry<String, TextSecret> entry : entries.entrySet()) {
			if (entry.getKey().startsWith(CONNECT_STRING) && entry.getValue() != null
					&& connectString.equals(SecretsUtil.decryptSecret(entry.getValue()))) {
				return entry.getKey().substring(CONNECT_STRING.length());
			}
		}
		return null;
	}

	private static byte[] encode(String name, TextSecret value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			// writeUTF writes a two-byte length and then modified UTF-8, so a name whose encoding
			// exceeds 65535 bytes fails with an IOException.
			out.writeUTF(name);
			char[] chars = SecretsUtil.toChar(value);
			try {
				out.write(new String(chars).getBytes(StandardCharsets.UTF_8));
			} finally {
				// The character copy is erased even when writing fails.
				SecretsUtil.erase(chars);
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Builds a {@link Wallet}. Setting an entry again replaces its value.
	 */
	public static final class Builder {
		private final Map<String, TextSecret> entries;

		private Builder(Map<String, TextSecret> entries) {
			// Copied, so editing the builder never touches the wallet it came from.
			this.entries = new TreeMap<>(entries);
		}

		/**
		 * @return the wallet
		 */
		public Wallet build() throws WalletException {
			// The wallet copies the map again, so further builder changes do not alter wallets
			// already built.
			return new Wallet(entries);
		}

		/**
		 * @return true if the builder holds an entry of the name
		 */
		public boolean contains(String name) {
			return entries.containsKey(name);
		}

		/**
		 * Removes the entry.
		 */
		public Builder remove(String name) {
			entries.remove(name);
			return this;
		}

		/**
		 * Removes the login of the user to the service, when there is one. The user is matched
		 * ignoring case, among the service's user, admin user and CDB admin user.
		 */
		public Builder remove(DatabaseSpecifier specifier, String user) {
			// Each role whose username matches loses its connect string, username and password
			// entries. Its number becomes free and is reused by the next new login.
			for (String suffix : new String[] { "", ADMIN_SUFFIX, CDB_ADMIN_SUFFIX }) {
				String index = credentialIndex(entries, specifier.specifier() + suffix);
				TextSecret name = index == null ? null : entries.get(USERNAME + index);
				// Nothing is removed when the user is null or when a role has no username entry.
				if (name != null && user != null && user.equalsIgnoreCase(SecretsUtil.decryptSecret(name))) {
					entries.remove(CONNECT_STRING + index);
					entries.remove(USERNAME + index);
					entries.remove(PASSWORD + index);
				}
			}
			return this;
		}

		/**
		 * Sets an entry; the characters are copied.
		 *
		 * @throws WalletException if the characters cannot be kept as a secret
		 */
		public Builder set(String name, char[] value) throws WalletException {
			// The array is cloned so the caller may erase its own copy.
			return set(name, Secrets.instance().of(value.clone(), true));
		}

		/**
		 * Sets an entry.
		 */
		public Builder set(String name, TextSecret value) {
			Objects.requireNonNull(name);
			// A null value removes the entry instead of storing null.
			if (value == null) {
				entries.remove(name);
			} else {
				entries.put(name, value);
			}
			return this;
		}

		/**
		 * Sets the login of the user to the service, replacing its previous login.
		 */
		public Builder set(DatabaseSpecifier specifier, String user, TextSecret password) {
			return credential(specifier.specifier(), user, password);
		}

		/**
		 * Sets the logins of the service: its user, admin user and CDB admin user, each when given.
		 */
		public Builder set(String specifier, ServiceCredentials credentials) {
			credential(specifier, credentials.user(), credentials.password());
			credential(specifier + ADMIN_SUFFIX, credentials.adminUser(), credentials.adminPassword());
			credential(specifier + CDB_ADMIN_SUFFIX, credentials.cdbAdminUser(), credentials.cdbAdminPassword());
			return this;
		}

		private Builder credential(String connectString, String user, TextSecret password) {
			// An existing login keeps its number, so replacing it rewrites the same three entries.
			String index = credentialIndex(entries, connectString);
			// A null user deletes the login. For example, setting service credentials without an
			// admin user removes an earlier admin login.
			if (user == null) {
				if (index != null) {
					entries.remove(CONNECT_STRING + index);
					entries.remove(USERNAME + index);
					entries.remove(PASSWORD + index);
				}
				return this;
			}
			if (index == null) {
				// Takes the lowest free number: with connect_string1 and connect_string3 present,
				// the new login gets 2.
				int next = 1;
				while (entries.containsKey(CONNECT_STRING + next)) {
					next++;
				}
				index = Integer.toString(next);
			}
			set(CONNECT_STRING + index, Secrets.instance().of(connectString.toCharArray(), true));
			set(USERNAME + index, Secrets.instance().of(user.toCharArray(), true));
			// A null password drops any old one, so a stale password is never left beside a new
			// user.
			if (password == null) {
				entries.remove(PASSWORD + index);
			} else {
				set(PASSWORD + index, password);
			}
			return this;
		}
	}
}
