/*
 * Copies the SQL and PL/SQL scripts packaged in ords.war out to a folder chosen by the user.
 * execute builds an "extract scripts" command line and sends "extract" to extractCommand, which
 * hands control to scriptsSubCommand only when the scripts argument is present. scriptsSubCommand
 * gathers the given options and picks the prompting path or the silent path. Both paths turn the
 * "script-folder" value into a Path and call extractScriptsFromJar. That method finds ords.war
 * under the product home and copies the installer jar entry next to the scripts. It then streams
 * the jar's entries through isValidScript into store, and finally deletes the copied jar.
 */
package oracle.dbtools.installer.cli;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.cmdline.CommandLine;
import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.CommandLineInterface.Definition;
import oracle.dbtools.cmdline.CommandLineInterface.ExitStatus;
import oracle.dbtools.cmdline.CommandLineInterface.Instance;
import oracle.dbtools.cmdline.CommandLineInterface.Request;
import oracle.dbtools.cmdline.ProductHome;
import oracle.dbtools.cmdline.ShellCommand;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PathURIs;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.ConfigurationMap.Builder;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
@Command(name = "extract", description = @TranslatableText(type = InstallCommandLineMessages.class, id = "EXTRACT_DESCRIPTION"), processArgs = true)
public class ExtractCommandLine implements CommandProvider
{
  /**
   * Named command-line log, used for fine-level tracing and handed to the prompt and
   * non-interactive builders.
   */
  private final Log log;

  /**
   * Copies each selected zip entry's bytes into its output file.
   */
  private final IOStreams streams;
  /**
   * Supplies the console, the file system and path creation, so paths are resolved against the
   * same file system that PathURIs uses.
   */
  private final SystemState system;
  
  private static final String EXTRACT_COMMAND="extract";
  private static final String SCRIPTS="scripts";
  
  /**
   * Prefix of script entries inside the installer jar; store strips it so files land relative to
   * the script folder.
   */
  private static final String DB_FOLDER="db/";
  /**
   * Substring that identifies the installer jar entry in the war and marks where the jar's file
   * name starts.
   */
  private static final String INSTALLER="ords-installer";
  private static final String JAR_EXT = ".jar";
  /**
   * Resolved against the product home to locate the war that holds the installer jar.
   */
  private static final String WAR_NAME ="ords.war";
  
  
  @Inject
  ExtractCommandLine(@Named("commandlinelog") Log log, IOStreams streams, SystemState system)
  {
    this.log = log;
    this.streams = streams;
    this.system = system;
  }

  @Override
  public int execute(Iterable<String> args) throws Exception
  {

    final ShellCommand shell = ShellCommand.from(system);
    final CommandLineInterface extractCLI = getExtractCLI();

    // Two routes: "extract" alone reaches extractCommand, and "extract scripts" reaches
    // scriptsSubCommand once extractCommand returns request.next().
    Instance cli = extractCLI.shell(shell).onInvoke(EXTRACT_COMMAND).call(this::extractCommand).onInvoke(EXTRACT_COMMAND, SCRIPTS).call(this::scriptsSubCommand);
    ExitStatus status = cli.command(EXTRACT_COMMAND).execute(log, system, args);
    // A failure held in the exit status is rethrown, so the caller gets the original throwable
    // instead of only a status code.
    if (status.error().isPresent())
    {
      Throwable t = status.error().get();
      if (t instanceof Exception)
      {
        throw (Exception)t;
      }
      else
      {
        throw (Error)t;
      }
    }
    return status.status();
  }
  
  
  private ExitStatus extractCommand(Request request)
  {
    if (request.isHelpOptionPresent())
    {
      return request.usage();
    }

    // Without the scripts argument, the user is shown the full "extract scripts" shell command and
    // the run ends as a missing-argument error.
    if (request.args().contains(SCRIPTS))
    {
      return request.next();
    }
    else
    {
      request.log().info(InstallCommandLineMessages.getString("INFO_SPECIFY_SCRIPTS"));
      request.log().info(request.shell(EXTRACT_COMMAND, SCRIPTS));
      return request.missingArgument("scripts");
    }
  }
  
  private ExitStatus scriptsSubCommand(Request request)
  {
    if (request.isHelpOptionPresent())
    {
      return request.usage();
    }
    try{
     SecureConfiguration cmdLineOptions = getSpecifiedOptions(request);
     if (!validOptions(cmdLineOptions))
       throw new InstallerException(InstallCommandLineMessages.get("ERR_INVALID_OPTION"));
   // Interactive when an interactive flag is given or when no options are given at all.
   final boolean interactive = isInteractive(request, cmdLineOptions);
   
   if (interactive){
     return interactiveExtract(request, cmdLineOptions);
   }
   else{
     return silentExtract(request, cmdLineOptions);
   }
    }catch(Exception e)
    {
      return request.error(e);
    }
  }

  private ExitStatus interactiveExtract(Request request, SecureConfiguration cmdOptions) throws Exception
  {
    try{
      // The console is backed by Secrets, and the prompts are seeded with the command-line options
      // as default answers.
      CommandConsole console = CommandConsole.using(Secrets.getInstance(), system.console());
      ExtractPrompts prompts = ExtractPrompts.builder(console, log).defaultValues(cmdOptions).build();
      SecureConfiguration extractMap = prompts.extractPrompts();   
      final String scriptFolder = extractMap.get("script-folder");   
      // A missing "script-folder" value gives a null path from validatePath, which is reported as
      // EXTRACT_PATH_INVALID.
      final Path scriptPath = validatePath(scriptFolder);
      if (scriptPath == null)
        throw new InstallerException(InstallCommandLineMessages.format("EXTRACT_PATH_INVALID", scriptFolder));
      
      return extractScriptsFromJar(request, scriptPath);      
      
    }catch(Exception e)
    {
      request.log().severe(e.getLocalizedMessage());
      return request.error(e);
    }
  }
  
  private ExitStatus silentExtract(Request request, SecureConfiguration cmdOptions)
  {
    try{
      // The silent path takes the folder straight from the command-line options and never prompts.
      ExtractNonInteractive extractlNonInteractive = ExtractNonInteractive.builder(log).cmdOptions(cmdOptions).build();
      SecureConfiguration options = extractlNonInteractive.extractCmdOptions();
      
      final String scriptFolder = options.get("script-folder");
      final Path scriptPath = validatePath(scriptFolder);
      if (scriptPath == null)
        throw new InstallerException(InstallCommandLineMessages.format("EXTRACT_PATH_INVALID", scriptFolder));
      
      return extractScriptsFromJar(request, scriptPath);
    }catch(Exception e)
    {
      request.log().severe(e.getLocalizedMessage());      
      return request.error(e);
    }
    
  }

  private ExitStatus extractScriptsFromJar(Request request, Path scriptPath) throws Exception
  {
try{

      ProductHome where = ProductHome.of(SystemState.getInstance());
      Path productHome = where.productHome();
      
      PathURIs uris = PathURIs.using(system.fileSystem());
      URI productUri=productHome.toUri();
      Path productPath=null;
            
      // The product home is converted to a URI and back through PathURIs on the system file
      // system. If that fails, productPath stays null and the missing-war-path error follows.
      Optional<Path> optParentPath = uris.of(productUri);
      if (optParentPath.isPresent())
      {
        productPath = optParentPath.get().normalize();
      }
      
      Path warPath = (!NullOrEmpty.nullOrEmpty(productPath)) ? productPath.resolve(WAR_NAME):null;
      log.fine("productHome ="+ productHome + " productPath="+productPath+ " warPath="+warPath);
      
      if (warPath == null)
        throw new FileNotFoundException(InstallCommandLineMessages.getString("EXTRACT_MISSING_WAR_PATH"));
      
      if (!warPath.toFile().exists())
        throw new FileNotFoundException(InstallCommandLineMessages.format("EXTRACT_MISSING_WAR_FILE", warPath.toString()));
      
      ClassLoader classLoader = getClass().getClassLoader();
      URI dbUri = classLoader.getResource(DB_FOLDER).toURI();
      request.log().fine("extractScriptsFromJar(), dbUri=" + dbUri);

      // Copy the installer jar out of the war into the script folder
      Path destPath=null;
      // First pass: scan the war only until the installer jar entry is found, then copy that jar
      // out beside the scripts.
      try (final ZipInputStream zip = new ZipInputStream(new FileInputStream(warPath.toFile()));)
      {
        ZipEntry entry = zip.getNextEntry();
        boolean done=false;
        while (entry != null && done == false)
        {
          
          // ZipInputStream reads stop at the end of the current entry, so the copy takes only this
          // entry's bytes.
          final InputStream entryContent = Closeables.ignoreClose(zip);

          final String name = entry.getName().replace('\\', '/');
          if (isInstallerJar(name))
          {
            request.log().fine("Zip entry name ="+ name);
            // e.g. WEB-INF/lib/ords-installer-<version>.jar
            int begNdx = name.indexOf(INSTALLER);
            String jarName = name.substring(begNdx);
           
            // For example, a scriptPath of /tmp/out gives a destination of
            // /tmp/out/ords-installer-<version>.jar.
            destPath = scriptPath.resolve(jarName);
            Files.mkdirs(destPath.getParent());
            try (OutputStream out = java.nio.file.Files.newOutputStream(destPath);)
            {
              this.streams.copy(entryContent, out);
            }
            
            // Setting done stops the loop and skips getNextEntry, so only the first matching jar
            // is copied.
            done=true;
            
          }
          
          zip.closeEntry();
          if (!done)
            entry = zip.getNextEntry();
          
        }
        
      }
      
      // Second pass: read the copied jar as a zip and store every entry that isValidScript
      // accepts.
      try (ZipInputStream jar = new ZipInputStream(new FileInputStream(destPath.toFile())))
      {
        ZipEntry jarEntry = jar.getNextEntry();
        request.log().info(InstallCommandLineMessages.getString("INFO_EXTRACTING_SCRIPTS"));
        while (jarEntry != null)
        {
          final InputStream jarEntryContent = Closeables.ignoreClose(jar);
          final String name = jarEntry.getName().replace('\\', '/');
          if (isValidScript(name))
            store(name, jarEntryContent, request, scriptPath);
          jar.closeEntry();
          jarEntry = jar.getNextEntry();
          
        }
        
      }
      
      // The copied jar is only a temporary step, so it is removed and only the extracted scripts
      // remain.
      java.nio.file.Files.delete(destPath);
      request.log().info(InstallCommandLineMessages.format("COMPLETED_EXTRACT_SCRIPTS",scriptPath.normalize().toAbsolutePath()));
     return request.ok(); 
     
  }catch(Exception e)
    {
       throw e;
  }
  }
  
  // Script entries under db/, excluding the export, import and upgrade template folders
  private boolean isValidScript(String name)
  {
    if (name.contains(DB_FOLDER))
    {
     // For example, db/ords_pkg_metadata_registry.pls is kept and db/upgrade/templates/x.sql is
     // rejected. Any entry whose name contains ords_pdbcs_upgrade_versions is kept whatever its
     // extension.
     if (name.endsWith(".sql") || name.endsWith(".pls") || name.endsWith(".plb") || name.contains("ords_pdbcs_upgrade_versions")) {
       if (!name.contains("db/export/") && !name.contains("db/import/") && !name.contains("db/upgrade/templates/"))
         return true;
     }
     
    }
    
    return false;
  }
  
  //destScriptFolder: <$APPSHOME/scripts/> or <fullscriptdestination> 
  private void store(String source, InputStream content, Request request, Path destScriptFolder)
      throws IOException
  {
    // dest example;
    // desk folder= scripts/rest/ords_service_privileges_2_role.sql
    
    //db/ords_pkg_metadata_registry.pls --> <scriptfolder>/ords_pkg_metadata_registry.pls
    int len = source.startsWith("/")?DB_FOLDER.length()+1:DB_FOLDER.length(); 
    String sourcePath = source.substring(len);
    String destPathStr=destScriptFolder.toString();
    // The test is a plain substring check on the whole folder string. /home/scripts plus
    // db/rest/a.sql gives /home/scripts/rest/a.sql, while /tmp/out gives
    // /tmp/out/scripts/rest/a.sql. A folder such as /data/myscripts also matches and gets no
    // scripts subfolder.
    Path destPath = destPathStr.contains(SCRIPTS)? destScriptFolder.resolve(sourcePath) : destScriptFolder.resolve(SCRIPTS).resolve(sourcePath);

    // Entries sit in nested folders, so their parent directories must exist before the file is
    // opened for writing.
    Files.mkdirs(destPath.getParent());
    try (OutputStream out = java.nio.file.Files.newOutputStream(destPath);)
    {
      this.streams.copy(content, out);
    }

      request.log().fine(InstallCommandLineMessages.format("INFO_EXTRACT_SCRIPTS_TO",destPath));
  }
  
  /**
   * Create Extract CommandLine Interface.
   * @return CommandLineInterface
   */
  private CommandLineInterface getExtractCLI()
  {
    Definition definition;
    // Nested definition: extract, then scripts inside it. ExtractOptions is called before either
    // endCommand, so its options attach to the scripts subcommand. The two endCommand calls then
    // close scripts first and extract second.
    definition = CommandLine.cli().modify().
                 startCommand(EXTRACT_COMMAND, InstallCommandLineMessages.from("EXTRACT_DESCRIPTION")).
                 startCommand(SCRIPTS, InstallCommandLineMessages.from("SCRIPTS_DESCRIPTION"));
    
    ExtractOptions.getOptions(definition);
    
    definition = definition.endCommand().endCommand();
    
    return definition.build();
  }
  
  /**
   * Validate the input options.
   * @param cmdOptions SecureConfiguration
   * @return boolean
   * @throws Exception
   */
  private boolean validOptions(SecureConfiguration cmdOptions) throws Exception
  {
    return true;
  }
  
  /**
   * Get the specified options for this command.
   * @param request Request
   * @return SecureConfiguration
   */
  private SecureConfiguration getSpecifiedOptions(Request request)
  {
    Builder cmdLineOptions = ConfigurationMap.builder();
    // Only options that carry a value are added. Leaving absent options out keeps the map empty
    // when nothing was given, which isInteractive treats as interactive.
    Set<String> allOptions = ExtractOptions.OPTIONS;
    for (String key : allOptions)
    {
      String value = request.option(key).as(String.class);
      if (value != null)
        {
          cmdLineOptions.add(key, value);
          log.fine("getSpecifiedOptions, key="+key+" value="+value);
        }
    }
    
    return cmdLineOptions.build(); 
  }
  
  /**
   * Check if this command is running in interactive mode.
   * @param request
   * @param cmdLineOptions
   * @return
   */
  private boolean isInteractive(Request request, SecureConfiguration cmdLineOptions)
  {
    // Either the long "interactive" key or the short "i" key turns on prompting.
    boolean interactive = (cmdLineOptions.containsKey("interactive") || cmdLineOptions.containsKey("i"));
  
    if (interactive)
      return true;
    //If no options are specified the extract defaults to interactive mode
    if (cmdLineOptions.toMap().size() == 0)
      return true;
    
    return false;
  }
  
  private boolean isInstallerJar(String name)
  {
    // The name only has to contain both "ords-installer" and ".jar" somewhere, such as
    // WEB-INF/lib/ords-installer-<version>.jar.
    if (!NullOrEmpty.nullOrEmpty(name) && name.contains(INSTALLER) && name.contains(JAR_EXT))
      return true;
    return false;
  }

 
  private Path validatePath(String pathStr) throws IOException
  {
    if (pathStr == null)
      return null;
    String pathStrVal = checkPath(pathStr);
    // The path goes to a URI and back through PathURIs. An empty Optional makes this method return
    // null, and the callers report that as an invalid folder.
    Path path = system.getPath(pathStrVal);
    URI uri = path.toUri();

    PathURIs pathUris = PathURIs.using(system.fileSystem());

    Optional<Path> optPath = pathUris.of(uri);
    if (optPath.isPresent())
    {
      Path normPath = optPath.get();
      return normPath;
    }
    return null;
  }
  
  private String checkPath(String path)
  {
    if (NullOrEmpty.nullOrEmpty(path))
      return path;
    // Windows is detected from a backslash separator. A null file system counts as not Windows, so
    // the path is left unchanged.
    boolean onWindows = (system.fileSystem() == null ? false : "\\".equals(system.fileSystem().getSeparator()));
    if (onWindows)
    {
      if (InstallUtils.hasSlashDriveLetter(path))
      {
        // substring(1) drops the leading character, so "/C:/data" would become "C:/data".
        return path.substring(1);
      }
    }
    return path;
  }
  
}
