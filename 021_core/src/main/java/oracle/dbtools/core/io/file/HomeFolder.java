/*
 * Works out the DB Tools home folder and hands out paths beneath it. The location is chosen once,
 * at build time, in this order: an explicit path, then the oracle.dbtools.home system property
 * when non-empty, then a per-user default that depends on the file system's separator. All lookups
 * go through a SystemContext, so a caller can supply its own file system, properties and
 * environment; the global context is used otherwise.
 */
package oracle.dbtools.core.io.file;

import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.core.system.SystemContext;

public class HomeFolder {

    /**
     * System property key defining the location of DB Tools home. When defined
     * this location is used as the home DB Tools for all configuration
     * properties.
     */
    public static final String DBTOOLS_HOME_KEY = "oracle.dbtools.home";

    /**
     * Subfolder names resolved under the home path by connectionsPath() and sqlclPath().
     */
    private static final String CONNECTIONS = "connections";
    private static final String SQLCL = "sqlcl";
    private static final String APP_DATA_ENVIRONMENT_VARIABLE = "APPDATA";
    private static final String WINDOWS_FOLDER = "DBTools";
    private static final String USER_HOME = "user.home";
    private static final String UNIX_FOLDER = ".dbtools";
    private static final String APP_DATA = "AppData";
    private static final String ROAMING = "Roaming";

    private final Path path;

    private HomeFolder(Builder builder) {
        this(path(builder));
    }

    private HomeFolder(Path path) {
        this.path = path;
    }

    /**
     * An explicit path wins outright, and the system context is then not consulted.
     */
    private static Path path(Builder builder) {
        Path explicit = builder.explicit;
        return explicit == null ? path(builder.systemContext) : explicit;
    }

    /**
     * Example: with oracle.dbtools.home unset, a "/" separator and user.home set to /home/u, the
     * result is /home/u/.dbtools.
     */
    private static Path path(SystemContext systemContext) {
        FileSystem fileSystem = systemContext.fileSystem();
        String toolsHome = systemContext.getSystemProperty(DBTOOLS_HOME_KEY);
        if (toolsHome != null && !toolsHome.isEmpty()) {
            return fileSystem.getPath(toolsHome);
        }

        String separator = fileSystem.getSeparator();
        // Only a backslash separator selects the Windows layout; any other separator uses the Unix
        // one.
        switch (separator) {
        case "\\":
            return windowsPath(systemContext);
        default:
            return unixPath(systemContext);
        }
    }

    private static Path unixPath(SystemContext systemContext) {
        FileSystem fileSystem = systemContext.fileSystem();
        String userHome = systemContext.getSystemProperty(USER_HOME);
        return fileSystem.getPath(userHome, UNIX_FOLDER);
    }

    private static Path windowsPath(SystemContext systemContext) {
        FileSystem fileSystem = systemContext.fileSystem();

        String appData = systemContext.getEnvironmentVariable(APP_DATA_ENVIRONMENT_VARIABLE);

        Path appDataFolder;
        if (appData == null) {
            String userHome = systemContext.getSystemProperty(USER_HOME);
            appDataFolder = fileSystem.getPath(userHome, APP_DATA, ROAMING);
        } else {
            appDataFolder = fileSystem.getPath(appData);
        }

        return appDataFolder.resolve(WINDOWS_FOLDER);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static HomeFolder ofSystem() {
        return HomeFolder.of(SystemContext.global());
    }

    public static HomeFolder of(SystemContext systemContext) {
        return HomeFolder.builder().systemContext(systemContext).build();
    }

    public static enum ValidationStatus {
        VALID, NOT_FOUND, NOT_FOLDER, NOT_READABLE, NOT_WRITABLE
    }

    /**
     * Checks stop at the first failure, so a folder that is neither writable nor readable reports
     * NOT_WRITABLE.
     */
    public static ValidationStatus validatePath(Path path) {

        if (!Files.exists(path)) {
            return ValidationStatus.NOT_FOUND;
        }

        if (!Files.isDirectory(path)) {
            return ValidationStatus.NOT_FOLDER;
        }

        if (!Files.isWritable(path)) {
            return ValidationStatus.NOT_WRITABLE;
        }

        if (!Files.isReadable(path)) {
            return ValidationStatus.NOT_READABLE;
        }

        return ValidationStatus.VALID;
    }

    public Path path() {
        return this.path;
    }

    public Path connectionsPath() {
        return path().resolve(CONNECTIONS);
    }

    public Path sqlclPath() {
        return path().resolve(SQLCL);
    }

    @Override
    public String toString() {
        return this.path.toString();
    }

    /**
     * The relative part is built on the home path's own file system before resolving, so the
     * result stays with that provider; for example, resolve("a", "b.txt") on /home/u/.dbtools
     * gives /home/u/.dbtools/a/b.txt.
     */
    public Path resolve(String first, String... more) {
        return this.path.resolve(this.path.getFileSystem().getPath(first, more));
    }

    public boolean isDefault() {
        return isDefault(SystemContext.global());
    }

    /**
     * True only when the property is null or blank and the stored path equals the default computed
     * from the given context; an explicit path that happens to equal that default also counts as
     * default.
     */
    public boolean isDefault(SystemContext systemContext) {
        String customDBToolsHome = systemContext.getSystemProperty(DBTOOLS_HOME_KEY);

        return (customDBToolsHome == null || customDBToolsHome.isBlank()) && path().equals(path(systemContext));
    }

    public static class Builder {

        private Path explicit;
        private SystemContext systemContext;

        /**
         * Starts from the global system context, so build() without any setter gives the same
         * result as ofSystem().
         */
        private Builder() {
            this.systemContext = SystemContext.global();
        }

        public Builder explicit(Path explicit) {
            this.explicit = explicit;
            return this;
        }

        public Builder systemContext(SystemContext systemContext) {
            this.systemContext = systemContext;
            return this;
        }

        public HomeFolder build() {
            return new HomeFolder(this);
        }

    }
}
