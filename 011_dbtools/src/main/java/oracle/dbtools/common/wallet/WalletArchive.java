/*
 * Keeps a wallet zip archive in memory together with its parsed auto-login wallet and an
 * OracleWalletArchive view of the same bytes. The static read methods take a path, a stream or
 * Base64 text. Each buffers the bytes into a ZipArchive and then parses that buffer. An instance
 * can be exported as Base64 or as a stream, can configure a data source builder, or can be
 * extracted into a staging folder. modify() returns a Builder seeded from the current wallet and
 * properties. Its build() writes a new wallet file and a new properties file into a copy of the
 * zip, then parses that copy into a fresh instance.
 */
package oracle.dbtools.common.wallet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AccessDeniedException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.zip.MutatedZip;
import oracle.dbtools.common.zip.ZipArchive;
import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;
import oracle.dbtools.core.jdbc.wallet.DatabaseToolsProperties;
import oracle.dbtools.core.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.core.secrets.TextSecret;

public class WalletArchive implements DataSourceConfigurator {
  
  /**
   * The buffered zip bytes, which are read again by asBase64Text, asInputStream, stage and
   * Builder.build.
   */
  private final ZipArchive archive;
  private final Wallet wallet;
  /**
   * The parsed view used by configure and for the service alias held in the archive's properties.
   */
  private final OracleWalletArchive walletArchive;
  
  private WalletArchive(OracleWalletArchive walletArchive, Wallet wallet, ZipArchive archive) {
    this.walletArchive = walletArchive;
    this.wallet = wallet;
    this.archive = archive;
  }
  
  /**
   * Encodes the bytes of the whole zip, which is the form read(String) accepts.
   */
  public String asBase64Text() throws IOException {
    return Base64.getEncoder().encodeToString(archive.bytes());
  }
  
  public InputStream asInputStream() throws IOException {
    return archive.toInputStream();
  }

  @Override
  public void configure(DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException {
    walletArchive.configure(dataSourceBuilder);
  }
  
  public ServiceCredentials getService(String serviceAlias) {
    return wallet.getService(serviceAlias);
  }

  /**
   * WalletException is rethrown unchecked because this method declares no checked exceptions.
   */
  public Builder modify() {
    try {
      return new Builder(wallet.modify(), walletArchive.getDatabaseToolsProperties().modify(), archive);
    } catch (WalletException e) {
      throw new IllegalStateException(e);
    }
  }
  
  public String serviceAlias() {
    return walletArchive.getDatabaseToolsProperties().serviceAlias();
  }
  
  public Path stage(Path stagingFolder) throws IOException {
    return stage(stagingFolder, null);
  }
  
  /**
   * Extracts only when the folder has no recorded version, or when the recorded one does not match
   * resourceVersion. Otherwise the files already there are left as they are. The returned path
   * always points at the auto-login wallet inside the folder, whether or not anything was
   * extracted.
   */
  public Path stage(Path stagingFolder, HttpEntityVersion resourceVersion) throws IOException {
    HttpEntityVersion existingVersion = HttpEntityVersion.read(stagingFolder);
    if (existingVersion == null || !existingVersion.matches(resourceVersion)) {
      oracle.dbtools.common.util.Files.mkdirs(stagingFolder);
      try {
        if (resourceVersion != null) {
          // The version marker is written before extraction, and the catch below deletes it along
          // with the folder, so a failed extraction is not treated as up to date.
          resourceVersion.write(stagingFolder);
        }
        try (ZipInputStream zip = archive.toZipInputStream()) {
          for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            // normalize() resolves "..", so with folder /tmp/w the entry "../x" becomes /tmp/x and
            // fails the check below.
            Path path = stagingFolder.resolve(entry.getName()).normalize();
            // reject entries that would escape the staging folder
            if (!path.startsWith(stagingFolder.normalize())) {
              throw new AccessDeniedException(entry.getName());
            }
            if (entry.isDirectory()) {
              oracle.dbtools.common.util.Files.mkdirs(path);
            } else {
              try (OutputStream out = oracle.dbtools.common.util.Files.outputStream(path)) {
                // Copies only the current entry, because the zip stream reports end of data at the
                // end of each entry.
                IOStreamsProvider.getInstance().copy(zip, out);
              }
            }
            zip.closeEntry();
          }
        }
      } catch (IOException e) {
        // Removes everything extracted so far on any I/O failure, including a rejected entry, so
        // the next call finds no version and extracts again.
        oracle.dbtools.common.util.Files.delete(stagingFolder);
        throw e;
      }
    }
    Path walletPath = stagingFolder.resolve(AUTO_LOGIN_WALLET);
    return walletPath;
  }
  
  @Override
  public String toString() {
    return null;
  }
  
  /**
   * The file names of the two entries that Builder.build replaces in the zip.
   */
  private static final String AUTO_LOGIN_WALLET = "cwallet.sso";
  public static final String DEFAULT_USER_NAME = "ORDS_PUBLIC_USER";
  private static final String DBTOOLS_PROPERTIES = "dbtools.properties";
  
  public static class Builder {
    
    private final ZipArchive archive;
    private final WalletCredentials credentials;
    private final DatabaseToolsProperties.Builder props;
    private final Wallet.Builder walletBuilder;
    
    Builder(Wallet.Builder walletBuilder, DatabaseToolsProperties.Builder propsBuilder, ZipArchive archive) {
      this.walletBuilder = walletBuilder;
      this.props = propsBuilder;
      this.archive = archive;
      
      // Starts from the default user with no password. If the wallet already has credentials for
      // the properties' alias, a separate copy of them is used instead, so the setters below never
      // change the wallet's own object.
      WalletCredentials credentials = WalletCredentials.credentials(DEFAULT_USER_NAME, null);
      String serviceAlias = propsBuilder.build().serviceAlias();
      if (serviceAlias != null) {
        try {
          ServiceCredentials existingCredentials = walletBuilder.build().getService(serviceAlias);
          if (existingCredentials != null) {
            credentials = WalletCredentials.credentials(existingCredentials);
          }
        } catch (WalletException e) {
          throw new IllegalStateException(e);
        }
      }
      
      this.credentials = credentials;
    }

    /**
     * Credentials are stored only when an alias is set. If serviceAlias() was called after
     * construction, the credentials taken from the old alias are saved under the new one.
     */
    public WalletArchive build() throws IOException {
      DatabaseToolsProperties props = this.props.build();
      String serviceAlias = props.serviceAlias();
      if (serviceAlias != null) {
        walletBuilder.set(serviceAlias, this.credentials);
      }
      Wallet wallet = walletBuilder.build();
      
      Map<String,InputStream> modified = Immutables.maps().<String,InputStream>builder()
          .add(AUTO_LOGIN_WALLET, wallet.asInputStream())
          .add(DBTOOLS_PROPERTIES, props.asInputStream())
          .build();
      // Passes the original zip stream and the two new entries to MutatedZip, then buffers the
      // result so it can be read more than once.
      MutatedZip modifiedArchive = new MutatedZip(this.archive.toInputStream(), modified);
      ZipArchive archive = ZipArchive.from(modifiedArchive);
      // The result is parsed again so that configure and serviceAlias reflect the new content.
      OracleWalletArchive walletArchive = OracleWalletArchive.builder(archive.toInputStream()).build();
      return new WalletArchive(walletArchive, wallet, archive);
    }

    /**
     * Changes the credentials object held by this builder; it returns this for chaining.
     */
    public Builder password(TextSecret password) {
      this.credentials.password(password);
      return this;
    }
    
    public Builder serviceAlias(String serviceAlias) {
      this.props.serviceAlias(serviceAlias);
      return this;
    }
    
    public Builder userName(String userName) {
      this.credentials.user(userName);
      return this;
    }
  }

  public static WalletArchive read(Path zipPath) throws IOException {
    try (InputStream content = Files.inputStream(zipPath)) {
      return read(content);
    }
  }
  
  /**
   * Buffers the stream first, because the archive is read several times afterwards.
   */
  public static WalletArchive read(InputStream content) throws IOException {
    ZipArchive archive = ZipArchive.from(content);
    OracleWalletArchive walletArchive = OracleWalletArchive.read(archive.toInputStream());
    Wallet wallet = Wallet.from(walletArchive.getAutoLoginWallet());
    return new WalletArchive(walletArchive, wallet, archive);
  }

  public static WalletArchive read(String base64EncodedBytes) throws IOException {
    // The Base64 decoder throws IllegalArgumentException for text that is not valid Base64.
    return read(IOStreamsProvider.getInstance().asInputStream(Base64.getDecoder().decode(base64EncodedBytes)));
  }
}
