package oracle.dbtools.conf.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.HasOverrides;
import oracle.dbtools.conf.WalletAdaptor;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Reads settings from the conf folder's global settings file, or the legacy defaults file, layers
 * the overrides on top and serves everything through a WalletAdaptor. Writes always go to the
 * global settings file, even when the values were read from the legacy file.
 */
public class LocalConfiguration implements SecureConfiguration, HasOverrides {

    private final SecureConfiguration conf;

    private final Path path;
    private final Path settings;
    private final SecureConfiguration overrides;
    private static final String GLOBAL_CONF_PATH = "global/settings.xml";
    private static final String LEGACY_CONF_PATH = "defaults.xml";

    public LocalConfiguration(final Log log, final Path confFolder) throws IOException {
      this(log, confFolder, null, ConfigurationMap.empty());
    }

    /**
     * Create an instance of LocalConfiguration.
     * The configuration is read from the global settings file, or the legacy defaults file if the former is absent,
     * and combined with the overrides. The result is wrapped by a WalletAdaptor using the given wallet.
     *
     * @param log        the logger used to report missing settings files
     * @param confFolder the path to the conf folder
     * @param wallet     the instance of the wallet (optional)
     * @param overrides  extra configuration applied on top of the settings file
     * @throws IOException if errors occur while reading the settings file
     */
    public LocalConfiguration(final Log log, final Path confFolder, final Wallet wallet, SecureConfiguration overrides) throws IOException {
        this.overrides = overrides;
        Path p = null;
        // The global file wins; the legacy defaults file is consulted only when the global file
        // does not exist. If neither exists, the configuration starts empty and only the overrides
        // apply.
        settings = confFolder.resolve(GLOBAL_CONF_PATH);
        if (Files.exists(settings)) {
            p = settings;
        } else {
            final Path legacySettings = confFolder.resolve(LEGACY_CONF_PATH);
            if (Files.exists(legacySettings)) {
                p = legacySettings;
            } else {
                // A present folder with no settings file is logged at finer; a missing folder is
                // logged at fine, since it more likely points to a wrong path.
                if (Files.exists(confFolder)) {
                    log.finer(MessageFormat.format("No global settings file exists, neither {0} or {1} exist",
                            settings.toAbsolutePath().toString(), legacySettings.toAbsolutePath()));
                } else {
                    log.fine(MessageFormat.format("The specified configuration folder: {0}, does not exist", confFolder.toAbsolutePath()));
                }
            }
        }
        // Entries from the settings file, then merged with any overrides
        final ConfigurationMap explicit = p == null ? ConfigurationMap.empty() : ConfigurationMap.read(p);
        // Rebuilding is skipped when there are no overrides. Otherwise override entries are added
        // after the file entries, so an override wins for a name present in both.
        final ConfigurationMap c = overrides.toMap().isEmpty() ? explicit : explicit.modify().add(overrides).build();

        // When a wallet is supplied, mark the configuration with "conf.use.global.wallet"
        final ConfigurationMap conf = wallet != null ?
                c.modify().add("conf.use.global.wallet", "true").build() :
                c;

        // path stays null when no settings file was found, and toString then shows path=null.
        this.conf = WalletAdaptor.from(log, conf, wallet);
        this.path = p;

    }

    /**
     * Equality and hash code are delegated to the wrapped configuration, so a LocalConfiguration
     * compares as its adaptor does, not as another LocalConfiguration with the same content.
     */
    @Override
    public boolean equals(final Object obj) {
        return conf.equals(obj);
    }

    @Override
    public String get(final String name) {
        return conf.get(name);
    }

    @Override
    public String get(final String name, final String defaultValue) {
        return conf.get(name, defaultValue);
    }

    @Override
    @Deprecated
    public String getPassword(final String name) {
        return conf.getPassword(name);
    }

    @Override
    public int hashCode() {
        return conf.hashCode();
    }

    @Override
    public Iterable<String> propertyNames() {
        return conf.propertyNames();
    }

    /**
     * Deletes a property from the local settings.
     *
     * @param name The name of the property to remove
     * @throws IOException if errors occur while reading or writing the settings file
     */
    public void remove(final String name) throws IOException {
        // Reads the global settings file fresh rather than using the in-memory view, so overrides
        // and the wallet flag are never written back. The in-memory values of this instance are
        // not updated by this call.
        final ConfigurationMap conf = ConfigurationMap.read(settings);
        final ConfigurationMap m = conf.modify().remove(name).build();
        write(m);
    }

    /**
     * Same read-modify-write as remove. It targets the global settings file even if values were
     * loaded from the legacy file, and the running instance does not see the new value.
     */
    public void set(final String name, final String value) throws IOException {
        final ConfigurationMap conf = ConfigurationMap.read(settings);
        final ConfigurationMap m = conf.modify().add(name, value).build();
        write(m);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("LocalConfiguration [path=");
        builder.append(path);
        builder.append(", conf=");
        builder.append(conf.toMap());
        builder.append("]");
        return builder.toString();
    }

    @Override
    public TextSecret getSecret(String name) {
        return conf.getSecret(name);
    }

    @Override
    public TextOrTextSecret getTextOrTextSecret(String name) {
        return conf.getTextOrTextSecret(name);
    }

    @Override
    public Map<String, TextOrTextSecret> toMap() {
      return conf.toMap();
    }

    private void write(final ConfigurationMap conf) throws IOException {
        // The parent folder is created first, so the first write works when only the conf folder,
        // or nothing at all, exists yet.
        oracle.dbtools.common.util.Files.mkdirs(settings.getParent());
        try (OutputStream out = oracle.dbtools.common.util.Files.outputStream(settings);
             InputStream in = conf.asInputStream()) {
            IOStreamsProvider.getInstance().copy(in, out);
        }
    }

    @Override
    public SecureConfiguration overrides() {
        return overrides;
    }
}
