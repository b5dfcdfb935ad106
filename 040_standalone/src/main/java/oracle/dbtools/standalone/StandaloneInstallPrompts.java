package oracle.dbtools.standalone;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.PathURIs;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Prompts the user for the values required to configure standalone mode
 */
public class StandaloneInstallPrompts {

	 	private final CommandConsole console;
	    private final Log log;
	    private final SystemState system;
	    private final PathURIs pathUris;
	    private final SecureConfiguration cmdOptions;
	   
	    /**
	     * CHOICE_STANDALONE_MODE, CHOICE_HTTP and CHOICE_PROVIDED_SSL_CERT share values because
	     * each one indexes a different prompt's option list. These are positions in a menu, not
	     * distinct codes.
	     */
	    private static final String CHOICE_STANDALONE_MODE = "1";
	    private static final String CHOICE_HTTP = "1";
	    private static final String CHOICE_HTTPS = "2";
	    private static final String CHOICE_PROVIDED_SSL_CERT = "2";
	    private static final String CONFIG_ONLY = "config-only";
	    private static final String DEFAULT_APEX_IMAGE_CONTEXT = "/i";
	    private static final String DEFAULT_DOC_ROOT = "global/doc_root";
	    private static final String STANDALONE_CONFIG = "standalone.config";
	    private static final int MAX_PORT_NUMBER = 65535;

	    private StandaloneInstallPrompts(SystemState system, Log log,
                                         SecureConfiguration cmdOptions) {
	      this.system = system;
	      // The console is wrapped with the shared Secrets instance so that prompt answers come
	      // back as TextOrTextSecret.
	      this.console = CommandConsole.using(Secrets.getInstance(), system.console());
	      this.log = log;
	      this.cmdOptions = cmdOptions;
	      this.pathUris = PathURIs.using(system.fileSystem());
	    }

	    /**
	     * Retrieves a settings object from the prompts configured by this class
	     * @return the provided settings
	     */
	    
		public SecureConfiguration standaloneInstallPrompts() throws Exception {

	        try {
	            return promptStandalone();
	        } catch (Exception e) {
	            // The stack trace is printed and the same exception is rethrown, so callers still
	            // see the failure.
	            e.printStackTrace();
	            // rethrow exception
	            throw e;
	        }
	  	
	    }
	    
	    /**
	     * Prompt the user to provide the APEX images folder.
	     * The APEX image context path is the default one, unless the installer is adb,
	     * in which case the APEX image prefix passed in from the command line is used
	     * if it is not a URL
	     * @param globalSettings the global settings
	     * @return a map with the APEX settings (empty if no APEX images folder was provided)
	     * @throws IOException
	     */
	    public SecureConfiguration promptApex(SecureConfiguration globalSettings) throws IOException { 
	       
	        String installerType = getCommandOptions().get("installer");
	        boolean configOnly = Boolean.parseBoolean(getCommandOptions().get(CONFIG_ONLY));
	        String apexPubUser = getCommandOptions().get("user.name.apex.publicuser");
	        String apexRelease = getCommandOptions().get("apex.release");
	        
	        String defaultApexImagesLoc = getDefaultValue(globalSettings, "standalone.static.path");
	        
	        // Use the image prefix passed in from the command line, so that the
	        // user is not prompted for the images folder if we are running in ADB mode and image prefix is a URL
	        String apexImagePrefix = getCommandOptions().get("apex.image.prefix");
	        // Only prompt for APEX Images folder if this is config only mode, or if
	        // an APEX release is given
	        
	        boolean prompt = false;
	        // In config-only mode the APEX folder is always asked for. Otherwise it is asked for
	        // only when an APEX release is given and either the public user is APEX_PUBLIC_USER,
	        // or the installer is adb with no http(s) image prefix.
	        if (configOnly) {
	            prompt = true;
	        }
	        else if (!nullOrEmpty(apexRelease)) {
	            if ("APEX_PUBLIC_USER".equals(apexPubUser)){
	                prompt = true;
	            }
	            else if ("adb".equals(installerType)) {
	                // For ADB, user can provide an image prefix starting with http
	                // In this case, do not prompt for APEX images folder
	                if (apexImagePrefix == null ||
	                    !apexImagePrefix.toLowerCase().startsWith("http")) {
	                    prompt = true;
	                }
	            }
	        }
	        
	        if (prompt) {
	            String apexFolderValue = APEX_IMAGES_PROMPT.allowEmptyValuePrompt(console, defaultApexImagesLoc);
	            // An empty answer skips every APEX setting, including the context path, and
	            // returns the empty map.
	            if (!nullOrEmpty(apexFolderValue)) {
	                ConfigurationMap.Builder apexMap = ConfigurationMap.builder();
	                // An invalid or missing folder is only logged by validatePath. The raw input
	                // is still stored, so installation does not stop on a bad path.
	                Path apexImagesFldr = validatePath(apexFolderValue, "APEX_IMAGES_FOLDER", true);
	                if (apexImagesFldr != null) {
	                    apexMap.add("standalone.static.path", apexImagesFldr.toString());
	                } else {
	                    // return the path entered by the user as is
	                    apexMap.add("standalone.static.path", apexFolderValue);
	                }
	                // For adb, the context path is set only from a non-URL command-line prefix. If
	                // no such prefix exists, no context path is added at all. All other installers
	                // get "/i".
	                if ("adb".equals(installerType)) {
	                    // The image prefix is used for ADB configuration
	                    // only if image prefix passed in from the command line is not a URL
	                    if (!nullOrEmpty(apexImagePrefix) &&
	                        !apexImagePrefix.toLowerCase().startsWith("http")) {
	                        apexMap.add("standalone.static.context.path", apexImagePrefix);
	                    }
	                }
	                else {
	                    apexMap.add("standalone.static.context.path",
	                                DEFAULT_APEX_IMAGE_CONTEXT);
	                }
	                return apexMap.build();
	            }
	           
	        }
	        // Empty settings returned means that the user opted not to provide any APEX values
	        return ConfigurationMap.empty(); 
	    }

	    /**
	     * Prompt the user for HTTP port
	     * @return map with the HTTP port
	     * @throws IOException
	     */
	    public SecureConfiguration promptHttpPort(SecureConfiguration globalSettings) throws IOException {
	        
	        String defaultHttpPort = getDefaultValue(globalSettings, "standalone.http.port");
	        if (nullOrEmpty(defaultHttpPort)) { 
	            // This cast assumes the standalone.http.port setting declares an Integer default.
	            // If no global settings exist, this fallback is always used.
	            Integer port = (Integer)StandaloneSettings.settings().
	                            get("standalone.http.port").defaultValue();
	            defaultHttpPort = port.toString();
	        }
	        String httpPort = promptPortNumber(HTTP_PORT_PROMPT, defaultHttpPort);
	        return ConfigurationMap.builder().
	                                add("standalone.http.port", httpPort).
	                                build();
	    }
	    
	    /**
	     * Prompt the user for HTTPS port
	     * @return map with the HTTPS port
	     * @throws IOException
	     */
	    public SecureConfiguration promptHttpsPort(SecureConfiguration globalSettings) throws IOException {
	        
	        String defaultHttpsPort = getDefaultValue(globalSettings, "standalone.https.port");
	        if (nullOrEmpty(defaultHttpsPort)) { 
	            // As with HTTP, this assumes an Integer default for the HTTPS port setting.
	            Integer port = (Integer)StandaloneSettings.settings().
	                            get("standalone.https.port").defaultValue();
	            defaultHttpsPort = port.toString();
	        }
	        String httpsPort = promptPortNumber(HTTPS_PORT_PROMPT, defaultHttpsPort);
	        return ConfigurationMap.builder().
	                                add("standalone.https.port", httpsPort).
	                                build();
	    }
	    
	    /**
	     * Prompt the user for the HTTPS host name
	     * @return map with the HTTPS host name
	     * @throws IOException
	     */
	    public SecureConfiguration promptHttpsHostName(SecureConfiguration globalSettings) throws IOException { 
	        String defaultHostName = getDefaultValue(globalSettings, "standalone.https.host");
	        TextOrTextSecret promptResult = SSL_HOSTNAME_PROMPT.prompt(console, defaultHostName);
            // A null prompt result stores a null host name rather than skipping the key.
            String httpsHostName = (promptResult != null) ? promptResult.getText() : null;
            
            return ConfigurationMap.builder().add("standalone.https.host", httpsHostName).build();   
	        
	    }
	    
	    /**
	     * Prompt the user for protocol and certificate (if https chosen)
	     * @return map with protocol and/or ssl certificate settings
	     * @throws IOException
	     */
	    public SecureConfiguration promptProtocolCert(SecureConfiguration globalSettings) throws IOException {

	        ConfigurationMap.Builder settings = ConfigurationMap.builder();
	        String choice;

	        TextOrTextSecret promptResult = PROTOCOL_PROMPT.prompt(console);
            choice = (promptResult != null) ? promptResult.getText() : null;
	        // Any answer other than the two options adds neither port nor certificate settings, so
	        // the resulting map is empty.
	        if (CHOICE_HTTP.equals(choice)) {
	            SecureConfiguration httpPortMap = promptHttpPort(globalSettings);
	            settings.add(httpPortMap);
	        }
	        else if (CHOICE_HTTPS.equals(choice)) {
	            SecureConfiguration httpsPortMap = promptHttpsPort(globalSettings);
	            settings.add(httpsPortMap);
	            SecureConfiguration sslCertMap = promptSSLCertificate(globalSettings);
	            settings.add(sslCertMap);
	        }
	       
	        return settings.build();
	    }
	    
	    /**
	     * Prompt the user for SSL certificate
	     * @return map with the self signed certificate host name or the path to the user provided certificate 
	     * @throws IOException
	     */

	    public SecureConfiguration promptSSLCertificate(SecureConfiguration globalSettings) throws IOException {

	        ConfigurationMap.Builder sslCertMap = ConfigurationMap.builder();
	        String choice;

	        TextOrTextSecret promptResult = SSL_CERTIFICATE_PROMPT.prompt(console);
	        choice = (promptResult != null) ? promptResult.getText() : null;
	        // Choice "2" asks for a certificate file and a key file. Every other answer, including
	        // null, is treated as self-signed and asks only for a host name.
	        if (CHOICE_PROVIDED_SSL_CERT.equals(choice)) { 
	            SecureConfiguration certFileMap = promptSSLCertificateFile(globalSettings);
	            sslCertMap.add(certFileMap);
	            SecureConfiguration certKeyFileMap = promptSSLCertificateKeyFile(globalSettings);
	            sslCertMap.add(certKeyFileMap);
	            
	        }
	        else {
	            SecureConfiguration sslHostNameMap = promptHttpsHostName(globalSettings);
	            sslCertMap.add(sslHostNameMap);
	        }
	        
	        return sslCertMap.build();
	    }
	    
	    /**
	     * Prompt the user for the user provided certificate path
	     * @return map with the user provided ssl certificate path
	     * @throws IOException
	     */
	    public SecureConfiguration promptSSLCertificateFile(SecureConfiguration globalSettings) throws IOException { 
	        ConfigurationMap.Builder sslCertMap = ConfigurationMap.builder();
	        String defaultSslCertPath = getDefaultValue(globalSettings, "standalone.https.cert");
	        // A stored default such as "/C:/x" is normalised to "C:/x" on Windows before it is
	        // offered as the default.
	        String defaultSslCertVal = checkPath(defaultSslCertPath);
	        TextOrTextSecret promptResult = SSL_CERT_PATH_PROMPT.prompt(console, defaultSslCertVal);
            String sslCertValue = (promptResult != null) ? promptResult.getText() : null;
            // A path that cannot be validated is logged, and the user's text is kept as entered. A
            // null entry is also stored as null.
            Path sslCertPath = validatePath(sslCertValue, "SSL_CERT", false);
            if (sslCertPath != null) {
                sslCertMap.add("standalone.https.cert", sslCertPath.toString());
            } else {
                // return the path entered by the user as is
                sslCertMap.add("standalone.https.cert", sslCertValue);
            }
	        return sslCertMap.build();          
	    } 
	    
	    /**
	     * Prompt the user for the user provided certificate key file path
	     * @return map with the user provided ssl certificate key file path
	     * @throws IOException
	     */
	    public SecureConfiguration promptSSLCertificateKeyFile(SecureConfiguration globalSettings) throws IOException { 
	        ConfigurationMap.Builder sslCertMap = ConfigurationMap.builder();
	        String defaultSslCertPathKey = getDefaultValue(globalSettings, "standalone.https.cert.key");
	        String defaultSslCertPathKeyVal = checkPath(defaultSslCertPathKey);
	        TextOrTextSecret promptResult = SSL_CERT_KEY_PATH_PROMPT.prompt(console, defaultSslCertPathKeyVal);
            String sslCertKeyValue = (promptResult != null) ? promptResult.getText() : null;
            Path sslCertKeyPath = validatePath(sslCertKeyValue, "SSL_CERT_KEY", false);
            if (sslCertKeyPath != null) {
                sslCertMap.add("standalone.https.cert.key", sslCertKeyPath.toString());
            } else {
                // return the path entered by the user as is
                sslCertMap.add("standalone.https.cert.key", sslCertKeyValue);
            }
	        return sslCertMap.build();      
	    }
	    
	    /**
	     * Prompt the user to start or exit standalone
	     * @return map with the startup or exit values
	     * @throws IOException
	     */
	    private SecureConfiguration promptStandalone() throws Exception { 

	        ConfigurationMap.Builder settings = ConfigurationMap.builder();
	        // The initial value is always overwritten by one of the two prompt branches below. A
	        // null prompt result leaves choice null, which then takes the exit path.
	        String choice = CHOICE_STANDALONE_MODE;
	        SecureConfiguration standalonMap = null;
	        
	        // if configOnly not true prompt for 1. Start standalone / 2. Exit
	        boolean configOnly =  Boolean.parseBoolean(getCommandOptions().get(CONFIG_ONLY));
	        if (configOnly == true) {
	        	  TextOrTextSecret configOnlyPromptResult = STANDALONE_CONFIG_ONLY_PROMPT.prompt(console);
	        	  choice = (configOnlyPromptResult != null) ? configOnlyPromptResult.getText() : null;
	              standalonMap = STANDALONE_CONFIG_ONLY_PROMPT.getOptionSettings(choice);
	        }
	        else {
	        	TextOrTextSecret  standaloneModePromptResult = STANDALONE_MODE_PROMPT.prompt(console);
	        	choice = (standaloneModePromptResult != null) ? standaloneModePromptResult.getText() : null;
	        	standalonMap = STANDALONE_MODE_PROMPT.getOptionSettings(choice);
	        }
	        // The option's mapped setting ("standalone.mode" or STANDALONE_CONFIG, "true" or
	        // "false") is added before the choice is tested. On exit, however, this builder is
	        // discarded and an empty map is returned.
	        settings.add(standalonMap);
	               
	        // Only choice "1" continues into the port, certificate and APEX prompts. A null or
	        // unrecognised answer falls to the else branch and returns empty settings, so callers
	        // read an empty result as "exit".
	        if (CHOICE_STANDALONE_MODE.equals(choice)) {
	            // Continue with the user input the user provided for:
	            // - HTTP/HTTPS port
	            // - APEX images folder if any
	            // - SSL certificate details if https chosen
	            
	            SecureConfiguration globalSettings = getGlobalSettings();
	            // Protocol and certificate settings are gathered before the APEX settings. When
	            // both maps are added to the builder, later entries follow earlier ones.
	            SecureConfiguration protocolCertMap = promptProtocolCert(globalSettings);
	            SecureConfiguration apexMap = promptApex(globalSettings);
	           
	            settings.add(protocolCertMap).add(apexMap);
	            String configuredContextPath = getDefaultValue(globalSettings,
	                                              "standalone.context.path");
	            // A null check only, so an empty configured context path is kept as configured.
	            // The default is "/" plus the product abbreviation.
	            if (configuredContextPath == null) {
	                String contextPath = "/" + Version.INSTANCE.getProductAbbreviation();
	                settings.add("standalone.context.path", contextPath);
	            }
	            String configuredDocRoot = getDefaultValue(globalSettings,
	                                              "standalone.doc.root");
	            // The doc root is derived only when neither the global settings nor a missing
	            // config location already supplies one. getDocRoot returns null without a "config"
	            // option, and in that case nothing is added.
	            if (configuredDocRoot == null) {
	                String docRoot = getDocRoot(globalSettings);
	                if (docRoot != null) {
	                    settings.add("standalone.doc.root", docRoot);
	                }
	            }
	            return settings.build(); 
	        }
	        else {
	            // user chose to quit, return empty settings
	    	    return ConfigurationMap.empty(); 
	        }
	    }
	    
	    /**
	     * Get the doc root if any
	     * @param globalSettings the global settings
	     * @return the doc root (or null)
	     * @throws IOException
	     */
	    private String getDocRoot(SecureConfiguration  globalSettings) throws IOException { 
	        String configuredDocRoot = null;
	        String config = getCommandOptions().get("config");
	        if (config != null) {
	            Path configPath = Paths.get(config);
	            // The doc root is resolved against the config folder even when that folder does
	            // not exist yet. For example, config "/cfg" gives "/cfg/global/doc_root".
	            Path docRootPath = configPath.resolve(DEFAULT_DOC_ROOT);
	            if (Files.exists(docRootPath)) {
	                try {
	                    
	                    // If the folder exists, its real path (with symlinks resolved) is
	                    // returned. If resolving it fails, the unresolved path is returned
	                    // instead, so a usable value always comes back once "config" is set.
	                    return docRootPath.toRealPath().toString();
	                } catch (IOException e) {
	                    log.fine(e);
	                    return docRootPath.toString();
	                }
	            }
	            else {
	                return docRootPath.toString();
	            }
	        }
	        return configuredDocRoot;
	    }
	    
	    /**
	     * Get the global settings (if any)
	     * @return the global settings
	     * @throws IOException
	     */
	    private SecureConfiguration getGlobalSettings() throws IOException {
	        // If no "config" option is given, the result is null, and every getDefaultValue lookup
	        // then returns null.
	        String configLoc = getCommandOptions().get("config");
	        if (nullOrEmpty(configLoc)) {
	            return null;
	        }
	        Path configPath = Paths.get(configLoc);
	        SecureConfiguration globalSettings = 
	                  new LocalConfiguration(log, configPath);
	        return globalSettings;        
	    }
	    
	    /**
	     * Get the default value from the global settings for the key passed in
	     * @param  settingKey the setting key
	     * @return the default value from the global settings (or null)
	     */
	    private String getDefaultValue(SecureConfiguration globalSettings, 
	                                    String settingKey) {
	        String defaultValue = null;
	        // A null globalSettings is allowed and simply yields no default.
	        if (globalSettings != null) {
	            defaultValue = globalSettings.get(settingKey);
	        }
	        return defaultValue;
	    }
	    
	    /**
	     * Prompt the user for a port number, use the value returned to 
	     * validate it as a correct port number. Re-prompt until a valid
	     * port number is entered.
	     * @param portPrompt the Prompt (for http or https port)
	     * @param defaultValue the default port number
	     * @return the port number as a string
	     * @throws IOException
	     */
	    private String promptPortNumber(Prompt portPrompt, String defaultValue) 
	                        throws IOException {
	        String portValue = null;
	        boolean valid = false;

	        while (!valid) {
	            TextOrTextSecret promptResult = portPrompt.prompt(console, defaultValue);
	            portValue = (promptResult != null) ? promptResult.getText() : null;
	            try {
	                int portNumber = Integer.parseInt(portValue);
	                // Only whole numbers from 1 to 65535 are accepted. For example, "0", "70000"
	                // and "abc" all re-prompt, and a null result also fails parsing and
	                // re-prompts. The loop ends only on valid input, so the returned value is
	                // never null.
	                if (portNumber > 0 && portNumber <= MAX_PORT_NUMBER) {
	                    valid = true;
	                }
	                else {
	                    console.println(StandaloneMessages.from("ERR_PORT_NUMBER"));
	                }
	            }
	            catch (NumberFormatException e) { 
	                // Parse failures are logged at warning level and reported on the console, then
	                // the loop asks again.
	                log.warning(e.getLocalizedMessage());
	                console.println(StandaloneMessages.from("ERR_PORT_NUMBER"));
	            }
	            
	        }
	        return portValue;
	    }    
	        
	    
	    private SecureConfiguration getCommandOptions() {
		   return cmdOptions;
	    }
	    
	    /**
	     * 
	     * @param pathStr the path to validate
	     * @param name the name of the path (SSL_CERT, SSL_CERT_KEY or APEX_IMAGES_FOLDER)
	     * @param checkFolder if true, checks that this is a folder (for APEX images folder),
	     *                    otherwise checks that the file is readable (for SSL cert and SSL key)
	     * @return the real path (or null if path could not be validated)
	     * @throws IOException
	     */
	    private Path validatePath(String pathStr, String name, boolean checkFolder)
	                              throws IOException {
	        // Null input returns early. Without it, checkPath would pass null on and path creation
	        // would fail.
	        if (pathStr == null) {
	            return null;
	        }
	        
	        String pathStrVal = checkPath(pathStr);
	        Path path = system.getPath(pathStrVal);
	        URI uri = path.toUri();
	        String msgKey = null;
	        // The path goes through a URI round trip so that PathURIs can map it to the configured
	        // file system. An empty Optional falls through to the "invalid or does not exist"
	        // message.
	        Optional<Path> optPath = pathUris.of(uri);
	        if (optPath.isPresent()) {
	            Path absPath = optPath.get().toAbsolutePath().normalize();
	            if (Files.exists(absPath)) {
	                // The real path resolves symlinks. It may throw IOException even after the
	                // existence check, and that exception propagates to the caller.
	                Path realPath = absPath.toRealPath();
	                    if (checkFolder) {
	                        if (Files.isDirectory(realPath)) {
	                            return realPath;
	                        }
	                        else {
	                            msgKey = "ERR_PATH_NOT_DIR";
	                        }
	                    } else {
	                        if (Files.isReadable(realPath)) {
	                            return realPath;
	                        }
	                        else {
	                            msgKey = "ERR_FILE_NOT_READABLE";
	                        }
	                    }	                        
	            }
	        } 
	        // msgKey stays null only when the path was unmappable or missing. Directory and
	        // readability failures set their own keys.
	        if (msgKey == null) {
	            msgKey = "ERR_PATH_INVALID_NOT_EXIST";
	        }
	        // Validation failures are only logged, never shown as a prompt error. Callers then
	        // store the raw input.
	        log.warning(StandaloneMessages.format(msgKey, name, pathStr)); 
	        return null;
	        
	    }
	    
	    /**
	     * On Windows, a path entered as /C:/a/b/c (a leading slash before
	     * the drive letter) is turned into C:/a/b/c so that it resolves
	     * to the intended drive path.
	     * @param path the candidate path
	     * @return the replacement path (removing initial slash)
	     *         if needed, otherwise the original input path
	     */
	    private String checkPath(String path) {
	        
	        if (nullOrEmpty(path)) {
	            return path;
	        }
	        // Windows is detected by a backslash separator. Without a file system, no slash is
	        // stripped.
	        boolean onWindows = (system.fileSystem() == null) ? false :
	                                    "\\".equals(system.fileSystem().getSeparator());
	        if (onWindows && hasSlashDriveLetter(path)) {
	            return path.substring(1);
	        }
	        return path;
	    }
	    
	    /**
	     * Check if the path starts with / followed by an alphabetic character,
	     * followed by :/ (e.g. /C:/a/b/c)
	     * @param path the candidate path
	     * @return true if path starts with / followed by alphabetic character
	     *         followed by :/ 
	     */
	    private boolean hasSlashDriveLetter(String path) {
	        // The length check comes first so that charAt never goes out of range. For example,
	        // "/C:" (length 3) fails, while "/C:/" passes.
	        if (path.length() >= 4 &&
	            path.charAt(0) == '/' &&
	            path.charAt(2) == ':' &&
	            path.charAt(3) == '/' &&
	            Character.isLetter(path.charAt(1))) {
	            return true;
	        }
	        return false;
	    }
	   
	    private static final Prompt APEX_IMAGES_PROMPT =
	      Prompt.builder().instruction(StandaloneMessages.from("PROMPT_APEX_IMAGES")).build();

	    private static final Prompt HTTP_PORT_PROMPT =
	      Prompt.builder().instruction(StandaloneMessages.from("PROMPT_HTTP_PORT")).build();

	    private static final Prompt HTTPS_PORT_PROMPT =
	      Prompt.builder().instruction(StandaloneMessages.from("PROMPT_HTTPS_PORT")).build();

	    private static final Prompt PROTOCOL_PROMPT =
	      Prompt.builder().headingInstruction(StandaloneMessages.from("PROMPT_PROTOCOL"))
	          .addOption(StandaloneMessages.from("OPTION_HTTP"))
	          .addOption(StandaloneMessages.from("OPTION_HTTPS")).build();

	    private static final Prompt SSL_CERTIFICATE_PROMPT =
	      Prompt.builder().headingInstruction(StandaloneMessages.from("PROMPT_CERTIFICATE_TYPE"))
	          .addOption(StandaloneMessages.from("OPTION_SELF_SIGNED_CERT"))
	          .addOption(StandaloneMessages.from("OPTION_MY_SSL_CERT")).build();

	    private static final Prompt SSL_CERT_PATH_PROMPT =
	      Prompt.builder().instruction(StandaloneMessages.from("PROMPT_SSL_CERT")).build();
	      
	    private static final Prompt SSL_CERT_KEY_PATH_PROMPT =
	      Prompt.builder().instruction(StandaloneMessages.from("PROMPT_SSL_CERT_KEY")).build();

	    private static final Prompt SSL_HOSTNAME_PROMPT =
	      Prompt.builder().instruction(StandaloneMessages.from("PROMPT_SSL_HOST")).build();

	    private static final Prompt STANDALONE_MODE_PROMPT =
	      Prompt.builder().headingInstruction(StandaloneMessages.from("PROMPT_STANDALONE_MODE"))
	          .addOption(StandaloneMessages.from("OPTION_START_STANDALONE"), 
	                     "standalone.mode", "true")
	          .addOption(StandaloneMessages.from("OPTION_EXIT"), 
	                     "standalone.mode", "false").build();
	     // in case user used --config-only option
	    private static final Prompt STANDALONE_CONFIG_ONLY_PROMPT =
	    	Prompt.builder().headingInstruction(StandaloneMessages.from("PROMPT_STANDALONE_CONFIG_ONLY"))
	          .addOption(StandaloneMessages.from("OPTION_CONFIGURE_STANDALONE"), 
	                     STANDALONE_CONFIG, "true")
	          .addOption(StandaloneMessages.from("OPTION_EXIT"), 
	                     STANDALONE_CONFIG, "false").build();
	    
	    /**
	     * Builder
	     */
	    public static Builder builder(SystemState system, Log log) throws IOException {
	      return new Builder(system, log);
	    }	
	    
	    /**
	     * Builder for constructing a StandaloneInstallPrompts
	     */
	    public static class Builder {
	      
	      private SecureConfiguration defaultSettings;
	      
	      private final Log log;
	     
	      private final SystemState system;

	      Builder(SystemState system, Log log) { 
	         this.system = system;
	         this.log = log;
	       
	      }

	      /**
	       * @return the new StandaloneInstallPrompts
	       */
	      public StandaloneInstallPrompts build() {

	        // Without default values, an empty map is used, so getCommandOptions never returns
	        // null and its lookups simply yield null.
	        if (defaultSettings == null) {
	          defaultSettings = ConfigurationMap.empty();
	        }
	        return new StandaloneInstallPrompts(system, log,  defaultSettings);
	      }

	      /**
	       * @param defaultSettings the default values
	       * @return the builder
	       */
	      public Builder defaultValues(SecureConfiguration defaultSettings) {
	        this.defaultSettings = defaultSettings;
	        return this;
	      }
	    }
	    

}
