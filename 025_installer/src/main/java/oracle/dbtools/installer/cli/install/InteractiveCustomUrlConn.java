package oracle.dbtools.installer.cli.install;

import java.io.IOException;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.utils.CustomUrlParser;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The {@code InteractiveCustomUrlConn} prompts the user for custom URL connection information.
 * The following information is collected:
 * <ul>
 * <li>Custom URL
 * </ul>
 * <p>
 * An {@code InteractiveCustomUrlConn} can be constructed from a {@code Builder} instance;
 * use the {@link Builder#build()} method on a builder to create an instance.
 * <pre>{@code
 *    InteractiveCustomUrlConn interactive = InteractiveCustomUrlConn.builder(console, log)
 *                                                           .cmdOptions(cmdOptions)
 *                                                           .configuration(configuration)
 *                                                           .build();
 * }</pre>
 *
 * The {@code InteractiveCustomUrlConn} will use values from the {@code cmdOptions} as defaults
 * if the option should not impact interactive decisions.
 * 
 * Once an {@code InteractiveCustomUrlConn} instance is available, use the
 * {@code promptCustomUrlConn} method to prompt for the parameters.
 * <pre>{@code
 *    SecureConfiguration params = interactive.promptCustomUrlConn();
 * }</pre>
 */
public class InteractiveCustomUrlConn extends BaseInteractive {
    
    /**
     * Shared by all instances, since the prompt carries only its instruction text and no
     * per-instance state.
     */
    private static final Prompt DB_CUSTOMURL_PROMPT = 
            Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_CUSTOM_URL")).build();

    /**
     * Factory method establishing a new builder instance of an
     * {@code InteractiveCustomUrlConn} instance.  The instance requires
     * a {@code CommandConsole} (to collect input and supply output) and
     * a {@code Log}.
     * @param console
     * @param log
     * @return New Builder
     * @throws IOException if no console is supplied
     */
    public static Builder builder(CommandConsole console, Log log) throws IOException {
        // Rejecting a missing console here means every built instance has a console to prompt on;
        // a null log is still accepted.
        if (console == null) {
            throw new IOException(InstallCommandLineMessages.get("ERR_CONSOLE_MISSING"));
        }
        return new Builder(console, log);
    }
    
    public static class Builder {
        private final CommandConsole console;
        private final Log log;
        private SecureConfiguration cmdOptions;
        private SecureConfiguration conf;

        Builder(CommandConsole console, Log log) {
            this.console = console;
            this.log = log;
        }
        
        /**
         * Build a new {@code InteractiveCustomUrlConn} instance.  
         * 
         */
        public InteractiveCustomUrlConn build() {
            // A missing options map is replaced by an empty one so the instance never holds null
            // command line options; the configuration may stay null.
            if (cmdOptions == null) {
                cmdOptions = ConfigurationMap.empty();
            }
            return new InteractiveCustomUrlConn(console, log, cmdOptions, conf);
        }
        
        /**
         * The {@code cmdOptions} contains the command line
         * options that will be used as defaults for prompts.
         * 
         * @param cmdOptions
         * @return This builder instance.
         */
        public Builder cmdOptions(SecureConfiguration cmdOptions) {
            this.cmdOptions = cmdOptions;
            return this;
        }
        
        /**
         * The {@code configuration} contains the most
         * recent connection, it will be used as default
         * for prompts.
         *
         * @param conf
         * @return This builder instance.
         */
        public Builder configuration(SecureConfiguration conf) {
            this.conf = conf;
            return this;
        }

    }

    private final CommandConsole console;
    private final Log log;
    private final SecureConfiguration cmdOptions;
    private final SecureConfiguration conf;

    /**
     * Create a {@code InteractiveCustomUrlConn} with a console, log 
     * and command line arguments which will be used as defaults for the
     * prompt processing.
     *
     * @param console
     * @param log
     * @param cmdOptions
     * @param conf
     */
    public InteractiveCustomUrlConn(CommandConsole console, Log log, SecureConfiguration cmdOptions, SecureConfiguration conf) {
        this.console = console;
        this.log = log;
        this.cmdOptions = cmdOptions;
        this.conf = conf;
    }

    /**
     * Prompt the user for custom URL connection information
     * @return configuration map containing collected values.
     * @throws Exception
     */
    public SecureConfiguration promptCustomUrlConn () throws Exception {

        // connectionType
        final ConfigurationMap.Builder connInfoBuilder = ConfigurationMap.builder().add("db.connectionType", "customurl");
        
        // custom URL
        String defaultCustomUrl = this.getConnectionDefaultValue(this.cmdOptions, this.conf, "db-custom-url", "db.customURL");
        TextOrTextSecret promptResult = DB_CUSTOMURL_PROMPT.prompt(this.console, defaultCustomUrl);
        // A null prompt result leaves the URL null, which is still stored under db.customURL and
        // yields no customUrl.* entries below.
        String customUrl = promptResult != null ? promptResult.getText() : null;
        connInfoBuilder.add("db.customURL", customUrl);
        log.fine("custom url=" + customUrl);
        // The parsed host, port and service name or SID are added after db.customURL, so callers
        // get the raw URL and its parts in one map.
        SecureConfiguration customUrlMap =  customUrlDetails(customUrl);
        connInfoBuilder.add(customUrlMap);
        return connInfoBuilder.build();
        
        
    }
    
    /**
     * Given a custom url returns the URL information in a configuration map
     * @param customUrl
     * @return configuration map containing url information.
     */
    static public SecureConfiguration customUrlDetails(String customUrl) {
        // configuration map that has the url information
        final ConfigurationMap.Builder customUrlMap = ConfigurationMap.builder();
        // With no URL there is nothing to parse, and an empty map is returned rather than null.
        if (customUrl != null) {
            CustomUrlParser custom = new CustomUrlParser(customUrl);
            String host = custom.getHostname();
            String port = custom.getPort();
            String servicename = custom.getServicename();
            String sid = custom.getSid();
            // Each part is added only when the parser found it, so a URL missing a port produces
            // no customUrl.port key instead of a null value.
            if (host != null) {
                customUrlMap.add("customUrl.host", host);
            }
            if (port != null) {
                customUrlMap.add("customUrl.port", port);
            }
            if (servicename != null) {
                customUrlMap.add("customUrl.servicename", servicename);
            } else if (sid != null) {
                customUrlMap.add("customUrl.sid", sid);
            }
        }
        
        return customUrlMap.build();
    }
}
