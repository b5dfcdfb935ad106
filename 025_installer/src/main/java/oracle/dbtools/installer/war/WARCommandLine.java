/*
 * Implements the "war" command, which builds a deployable web archive at a file path given by the
 * user. execute binds the static WAR_CLI definition to createArchive. That method reads the
 * product war next to the product home and copies only its WEB-INF files. On the way it rewrites
 * web.xml to add a config.url context parameter pointing at the configuration folder, and a
 * CLIENT-CERT login-config when weblogic-auth is given. It then appends every .jar from the
 * sibling lib/ext folder under WEB-INF/lib.
 */
package oracle.dbtools.installer.war;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.dbtools.cmdline.CommandLine;
import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.CommandMessages;
import oracle.dbtools.cmdline.ProductHome;
import oracle.dbtools.cmdline.ShellCommand;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.common.xml.JAXP;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Provides
@Command(name = "war", description = @TranslatableText(type = InstallCommandLineMessages.class, id = "WAR_COMMAND_DESCRIPTION"), processArgs = true)
public class WARCommandLine implements CommandProvider {

    /**
     * Taken once from the injected ConfigurationContext. Its absolute form becomes the param-value
     * of the added config.url context-param.
     */
    private final Path defaultConfigFolder;
    private final DocumentBuilder documentBuilder;
    private final Log log;
    private final Transformer transformer;
    private final SystemState system;

    private static final String LIB_EXT = "lib/ext/";
    private static final String JAR_FILE_EXTENSION = ".jar";
    private static final String OUTPUT_FILE_ARGUMENT = "FILE";
    private static final String WAR_COMMAND = "war";
    private static final String WAR_FILE_EXTENSION = ".war";
    private static final String WEB_INFORMATION_SUFFIX = "WEB-INF/";
    private static final String WEB_INF_LIB_SUFFIX = "WEB-INF/lib/";

    private static final String WEB_CONTEXT_PARAM = "context-param";
    private static final String WEB_PARAM_NAME = "param-name";
    private static final String WEB_PARAM_VALUE = "param-value";
    private static final String WLS_AUTH_OPTION = "weblogic-auth";

    /**
     * The document builder and transformer come from the injected JAXP helper and are held for
     * every web.xml rewrite.
     */
    @Inject
    WARCommandLine(Log log, SystemState system, ConfigurationContext configurationContext, JAXP jaxp) throws ParserConfigurationException, TransformerConfigurationException {
        this.log = log;
        this.system = system;
        this.defaultConfigFolder = configurationContext.folder();
        this.documentBuilder = jaxp.documentBuilder();
        this.transformer = jaxp.transformer();
    }

    @Override
    public int execute(Iterable<String> args) throws Exception {
        // WAR_CLI is shared and static. Each call builds a fresh instance bound to this object's
        // createArchive and the system shell.
        ShellCommand shell = ShellCommand.from(system);
        CommandLineInterface.Instance cli = WAR_CLI.shell(shell)
                .onInvoke(WAR_COMMAND).call(this::createArchive);
        CommandLineInterface.ExitStatus status = cli.command(WAR_COMMAND).execute(this.log, this.system, args);
        // Any error recorded in the exit status is rethrown as-is. It is cast to Exception, so an
        // error that is not an Exception would fail the cast.
        if (status.error().isPresent()) {
            Exception e = (Exception) status.error().get();
            throw e;
        }
        return status.status();
    }
    
    /**
     * The source war is "<product home>/<product abbreviation>.war". Its sibling lib/ext folder is
     * the extension source used by createArchive.
     */
    private Path source() {
        Path productHome = ProductHome.of(system).productHome();
        String warName = Version.INSTANCE.getProductAbbreviation();
        return productHome.resolve(warName + WAR_FILE_EXTENSION); 
    }


    /**
     * Help short-circuits to the usage text. A missing FILE argument gives the missing-argument
     * status. Any exception, including failure to convert the argument to a Path, is returned as
     * an error status rather than thrown.
     */
    private CommandLineInterface.ExitStatus createArchive(CommandLineInterface.Request request) {

        request.log().fine("war command line: " + request.toString());

        if (request.isHelpOptionPresent()) {
            return request.usage();
        }
        request.checkArgsContainsOptions();

        CommandLineInterface.Request.Value outputFileArgument = request.argument(OUTPUT_FILE_ARGUMENT);

        if (outputFileArgument.isPresent() == false) {
            return request.missingArgument(OUTPUT_FILE_ARGUMENT);
        }

        try {
            return createArchive(request, source(), outputFileArgument.as(Path.class));
        } catch (Exception e) {
            return request.error(e);
        }
    }

    /**
     * The output is written entry by entry as the source is read. ZipOutputStream rejects a second
     * entry with the same name by throwing ZipException. So an extension jar whose file name
     * matches a jar already under WEB-INF/lib in the source makes the command return an error.
     */
    private CommandLineInterface.ExitStatus createArchive(CommandLineInterface.Request request, Path source, Path target) {
        Path extensionLibraries = source.resolveSibling(LIB_EXT);
        request.log().fine("war command line source: " + source);
        request.log().fine("war command line extensionLibraries: " + extensionLibraries);
        request.log().fine("war command line target: " + target);
        request.log().fine("war command line defaultConfigFolder: " + defaultConfigFolder);

        // The target is opened, and so created or truncated, before the source war is opened.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(target))) {

            try (ZipFile sourceZipFile = new ZipFile(source.toFile())) {
                Enumeration<? extends ZipEntry> sourceEntries = sourceZipFile.entries();
                while (sourceEntries.hasMoreElements()) {
                    ZipEntry sourceEntry = sourceEntries.nextElement();
                    add(request, out, sourceZipFile, sourceEntry);
                }
            }

            // lib/ext is optional. Only regular files ending in ".jar" in that folder itself are
            // added, not files in subfolders.
            if (Files.exists(extensionLibraries)) {

                try (Stream<Path> stream = Files.list(extensionLibraries)) {
                    List<Path> jarFiles = stream.filter(path -> Files.isRegularFile(path))
                            .filter(filePath -> filePath.toString().endsWith(JAR_FILE_EXTENSION))
                            .map(Path::toAbsolutePath)
                            .collect(Collectors.toList());

                    if (jarFiles.isEmpty() == false) {
                        for (Path extJar : jarFiles) {
                            add(out, extJar);
                        }
                    }

                }

            }
            // The success message is printed before finish and before the stream is closed, so it
            // appears even if the final write then fails.
            this.system.console().println(CommandMessages.get("WAR_COMMAND_SUCCESS"));
            out.finish();

        } catch (IOException | SAXException | TransformerException e) {
            return request.error(e);
        }

        return request.ok();
    }

    private void add(ZipOutputStream out, Path extJar) throws IOException {
        this.log.fine("war command line add extension: " + extJar);
        ZipEntry newEntry = new ZipEntry(WEB_INF_LIB_SUFFIX + extJar.getFileName());
        out.putNextEntry(newEntry);
        try (InputStream data = Files.newInputStream(extJar)) {
            out.write(data.readAllBytes());
        }
        out.closeEntry();
    }

    private void add(CommandLineInterface.Request request, ZipOutputStream out, ZipFile sourceZipFile, ZipEntry sourceEntry) throws IOException, SAXException, TransformerException {
        // Directories and any entry outside WEB-INF/ are dropped, so the new archive holds only
        // WEB-INF files. Each new entry copies only the name, not the source entry's time or
        // method.
        if (sourceEntry.getName().startsWith(WEB_INFORMATION_SUFFIX) && !sourceEntry.isDirectory()) {
            ZipEntry newEntry = new ZipEntry(sourceEntry.getName());
            out.putNextEntry(newEntry);
            try (InputStream sourceEntryData = sourceZipFile.getInputStream(sourceEntry)) {
                // Only WEB-INF/web.xml is rewritten, and the rewritten text is encoded with the
                // platform default charset by getBytes. Every other file is copied byte for byte.
                if (sourceEntry.getName().equals(WEB_INFORMATION_SUFFIX + "web.xml")) {
                    String webXML = webXML(request, sourceEntryData);
                    this.log.fine("war command line add webXML: " + webXML);
                    out.write(webXML.getBytes());
                } else {
                    out.write(sourceEntryData.readAllBytes());
                }
            }
            out.closeEntry();
        }

    }

    private String webXML(CommandLineInterface.Request request, InputStream sourceEntryData) throws SAXException, IOException, TransformerException {

        // A deep copy of the first context-param element is used as a template. Its param-name
        // child becomes "config.url" and its param-value child becomes the absolute configuration
        // folder.
        Document webXML = this.documentBuilder.parse(sourceEntryData);
        NodeList contextParamList = webXML.getDocumentElement().getElementsByTagName(WEB_CONTEXT_PARAM);
        Node configNode = contextParamList.item(0).cloneNode(true);
        for (int i = 0; i < configNode.getChildNodes().getLength(); i++) {
            String nodeName = configNode.getChildNodes().item(i).getLocalName();
            if (WEB_PARAM_NAME.equals(nodeName)) {
                configNode.getChildNodes().item(i).setTextContent("config.url");
            }
            if (WEB_PARAM_VALUE.equals(nodeName)) {
                configNode.getChildNodes().item(i).setTextContent(this.defaultConfigFolder.toAbsolutePath().toString());
            }
        }
        // The copy is inserted before the original first context-param, so the config.url
        // parameter comes first. The original parameter is left unchanged.
        webXML.getDocumentElement().insertBefore(configNode, contextParamList.item(0));

        // With the weblogic-auth option,
        // <login-config><auth-method>CLIENT-CERT</auth-method></login-config> is appended as the
        // last child of the root element.
        if (request.option(WLS_AUTH_OPTION).isPresent()) {
            Node authMethod = webXML.createElement("auth-method");
            authMethod.appendChild(webXML.createTextNode("CLIENT-CERT"));
            Node loginConfig = webXML.createElement("login-config");
            loginConfig.appendChild(authMethod);
            webXML.getDocumentElement().appendChild(loginConfig);
        }

        // The edited DOM is serialized through the injected transformer into a string, using
        // whatever output settings that transformer carries.
        StringWriter w = new StringWriter();
        DOMSource source = new DOMSource(webXML);
        Result result = new StreamResult(w);
        this.transformer.transform(source, result);
        return w.toString();
    }

    private final static TranslatableMessage message(String messageId, Object... arguments) {
        return InstallCommandLineMessages.from(messageId, arguments);
    }

    /**
     * Defines the command: name "war", a flag option "weblogic-auth", and one argument "FILE" for
     * the output path. These names must match the ones read in createArchive and webXML.
     */
    private final static CommandLineInterface WAR_CLI = CommandLine.cli()
            .modify()
            .startCommand(WAR_COMMAND, message("WAR_COMMAND_DESCRIPTION"))
            .option(CommandLineInterface.Option.builder(WLS_AUTH_OPTION, message("WAR_COMMAND_WLS_AUTH_DESCRIPTION")))
            .argument(CommandLineInterface.Argument.builder(OUTPUT_FILE_ARGUMENT, message("WAR_COMMAND_OUTPUT_DESCRIPTION")))
            .endCommand()
            .build();
}
