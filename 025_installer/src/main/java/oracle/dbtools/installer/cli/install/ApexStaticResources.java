/*
 * Bundles the console, log, command-line options, install type, configuration and install
 * parameters into one immutable holder that is created through a nested builder. The static
 * factory rejects a missing console before any builder exists. The setters may be called in any
 * order. `build` replaces absent command-line options with an empty map, so a built instance never
 * receives null options, while the install type, configuration and install parameters may still be
 * null.
 */
package oracle.dbtools.installer.cli.install;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.logging.Log;

public class ApexStaticResources {

    /**
     * Comes from the builder as given or as an empty map, so code reading options can skip a null
     * check.
     */
    private final Map<String, String> cmdOptions;
    private final SecureConfiguration conf;
    private final CommandConsole console;
    private final Map<String, String> installParams;
    private final InstallType installType;
    private final Log log;

    private static final String APEX_IMAGE_VERSION = "/apex/images/apex_version.txt";

    public ApexStaticResources(CommandConsole console, Log log, Map<String, String> cmdOptions, InstallType installType,
            SecureConfiguration conf, Map<String, String> installParams) {
        this.console = console;
        this.log = log;
        this.cmdOptions = cmdOptions;
        this.installType = installType;
        this.conf = conf;
        this.installParams = installParams;
    }

    public Path apexImagePath() {
        return null;
    }

    /**
     * A null console fails here with a localized IOException instead of failing later at the first
     * print, so every builder carries a console.
     */
    public static Builder builder(CommandConsole console, Log log) throws IOException {
        if (console == null) {
            throw new IOException(InstallCommandLineMessages.get("ERR_CONSOLE_MISSING"));
        }
        return new Builder(console, log);
    }

    public static class Builder {

        private final CommandConsole console;
        private final Log log;
        private Map<String, String> cmdOptions;
        private InstallType installType;
        private SecureConfiguration conf;
        private Map<String, String> installParams;

        /**
         * Package-private, so builders from outside the package come only through the static
         * factory that checks the console.
         */
        Builder(CommandConsole console, Log log) {
            this.console = console;
            this.log = log;
        }

        /**
         * Only the command-line options get a default. Install type, configuration and install
         * parameters that were never set reach the constructor as null.
         */
        public ApexStaticResources build() {
            if (cmdOptions == null) {
                cmdOptions = Maps.empty();
            }
            return new ApexStaticResources(console, log, cmdOptions, installType, conf, installParams);
        }

        /**
         * Passing null here is allowed, because `build` turns it into an empty map.
         */
        public Builder cmdOptions(Map<String, String> cmdOptions) {
            this.cmdOptions = cmdOptions;
            return this;
        }

        public Builder installType(InstallType installType) {
            this.installType = installType;
            return this;
        }

        public Builder configuration(SecureConfiguration conf) {
            this.conf = conf;
            return this;
        }

        public Builder installParams(Map<String, String> installParams) {
            this.installParams = installParams;
            return this;
        }

    }
}
