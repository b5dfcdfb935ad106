/*
 * Implements the serve command. execute builds a shell around the static SERVE_CLI definition and
 * routes the parsed request to serve. serve turns the request into Properties of option values,
 * adds the configuration folder and the secure flag, and calls StandaloneProvider.serve. Failures
 * travel back as the error of the exit status, which execute rethrows as the original throwable.
 */
package oracle.dbtools.standalone;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Properties;
import java.util.logging.Level;

import oracle.dbtools.cmdline.CommandLine;
import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.OptionArguments;
import oracle.dbtools.cmdline.ShellCommand;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.plugin.StandaloneProvider;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The <code>serve</code> command: runs the standalone server over the configuration folder, with
 * the {@link StandaloneOptions} given, until the server stops.
 */
@Provides
@Command(name = ServeCommandLine.SERVE_COMMAND, description = @TranslatableText(type = StandaloneMessages.class, id = "SERVE_DESCRIPTION"), processArgs = true)
public class ServeCommandLine implements CommandProvider {

    /**
     * One constant names the command in the annotation, in the CLI definition and in the
     * invocation routing, so the three stay in step.
     */
    static final String SERVE_COMMAND = "serve";

    private final ConfigurationContext configurationContext;
    private final Level level;
    private final Log log;
    private final LogSink sink;
    private final StandaloneProvider standalone;
    private final SystemState system;

    /**
     * All collaborators are injected; the log is the one bound under the commandlinelog name.
     */
    @Inject
    ServeCommandLine(@Named("commandlinelog") Log log, LogSink sink, Level level, SystemState system,
            ConfigurationContext configurationContext, StandaloneProvider standalone) {
        this.log = log;
        this.sink = sink;
        this.level = level;
        this.system = system;
        this.configurationContext = configurationContext;
        this.standalone = standalone;
    }

    @Override
    public int execute(Iterable<String> args) throws Exception {
        // Binds serve as the handler invoked for the serve command, on a shell made from the
        // system state.
        final CommandLineInterface.Instance cli = SERVE_CLI.shell(ShellCommand.from(system)).onInvoke(SERVE_COMMAND).call(this::serve);
        final CommandLineInterface.ExitStatus status = cli.command(SERVE_COMMAND).execute(log, system, args);
        // An IOException caught in serve, such as a PortInUseException, comes back here as the
        // status error and is rethrown unchanged, so the caller sees the failure itself rather
        // than a status number.
        if (status.error().isPresent()) {
            final Throwable t = status.error().get();
            if (t instanceof Exception) {
                throw (Exception) t;
            }
            throw (Error) t;
        }
        return status.status();
    }

    /**
     * Passes the given options on by their option names, the flag secure as "true", and the
     * configuration folder as config.
     */
    private CommandLineInterface.ExitStatus serve(CommandLineInterface.Request request) {
        // When help is asked for, the usage is returned and no server is started.
        if (request.isHelpOptionPresent()) {
            return request.usage();
        }
        final Properties options = new Properties();
        final Path folder = configurationContext.folder();
        // Without a configuration folder, the config property is simply absent.
        if (folder != null) {
            options.setProperty(StandaloneOptions.CONFIG, folder.toString());
        }
        // Options that were not given read as null and are left out, so the properties hold only
        // what the user typed; for example, --port 8080 becomes the entry PORT_OPTION=8080, with
        // its integer value read back as a string.
        for (String option : VALUED_OPTIONS) {
            final String value = request.option(option).as(String.class);
            if (value != null) {
                options.setProperty(option, value);
            }
        }
        // The secure option takes no value, so only its presence is checked, and it is recorded as
        // the string true.
        if (request.option(StandaloneOptions.SECURE_OPTION).isPresent()) {
            options.setProperty(StandaloneOptions.SECURE_OPTION, Boolean.TRUE.toString());
        }
        try {
            standalone.serve(sink, level, system, configurationContext, options);
            return request.ok();
        } catch (IOException e) {
            return request.error(e);
        }
    }

    /**
     * These options are read as values and copied by name. The secure flag is left out because it
     * has no value. Each entry is declared with an argument type in SERVE_CLI.
     */
    private static final String[] VALUED_OPTIONS = {
        StandaloneOptions.PORT_OPTION,
        StandaloneOptions.CERTIFICATE_PATH_OPTION,
        StandaloneOptions.KEY_PATH_OPTION,
        StandaloneOptions.APEX_IMAGES_OPTION,
        StandaloneOptions.APEX_IMAGES_CONTEXT_PATH_OPTION,
        StandaloneOptions.CONTEXT_PATH_OPTION,
        StandaloneOptions.DOCUMENT_ROOT_OPTION,
        StandaloneOptions.IP_ADDRESSES_OPTION,
        StandaloneOptions.CONFIG_OCID,
    };

    private static TranslatableMessage message(String messageId) {
        return StandaloneMessages.from(messageId);
    }

    /**
     * Built once, when the class loads. The argument types decide how each value is parsed: the
     * port as an integer, the certificate and key as files, the image and document roots as
     * folders, and the context paths as paths. Secure has no argument type, so it acts as a flag.
     */
    private static final CommandLineInterface SERVE_CLI = CommandLine.cli()
            .modify()
            .startCommand(SERVE_COMMAND, message("SERVE_DESCRIPTION"))
            .option(CommandLineInterface.Option.builder(StandaloneOptions.PORT_OPTION, message(StandaloneMessages.HTTP_PORT), OptionArguments.INT))
            .option(CommandLineInterface.Option.builder(StandaloneOptions.SECURE_OPTION, message(StandaloneMessages.SECURE_PORT)))
            .option(CommandLineInterface.Option.builder(StandaloneOptions.CERTIFICATE_PATH_OPTION, message(StandaloneMessages.SSL_CERT), OptionArguments.FILE))
            .option(CommandLineInterface.Option.builder(StandaloneOptions.KEY_PATH_OPTION, message(StandaloneMessages.SSL_CERT_KEY), OptionArguments.FILE))
            .option(CommandLineInterface.Option.builder(StandaloneOptions.APEX_IMAGES_OPTION, message(StandaloneMessages.APEX_IMAGES), OptionArguments.FOLDER))
            .option(CommandLineInterface.Option.builder(StandaloneOptions.APEX_IMAGES_CONTEXT_PATH_OPTION, message(StandaloneMessages.IMAGES_CONTEXT_PATH), OptionArguments.PATH))
            .option(CommandLineInterface.Option.builder(StandaloneOptions.CONTEXT_PATH_OPTION, message(StandaloneMessages.CONTEXT_PATH), OptionArguments.PATH))
            .option(CommandLineInterface.Option.builder(StandaloneOptions.DOCUMENT_ROOT_OPTION, message(StandaloneMessages.DOC_ROOT), OptionArguments.FOLDER))
            .option(CommandLineInterface.Option.builder(StandaloneOptions.IP_ADDRESSES_OPTION, message(StandaloneMessages.IP_ADDRESSES), OptionArguments.STRING))
            .option(CommandLineInterface.Option.builder(StandaloneOptions.CONFIG_OCID, message(StandaloneMessages.CONFIG_OCID_OPTION), OptionArguments.CONFIG_OCID))
            .endCommand()
            .build();
}
