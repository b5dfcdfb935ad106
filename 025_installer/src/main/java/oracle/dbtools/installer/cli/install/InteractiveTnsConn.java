package oracle.dbtools.installer.cli.install;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.jdbc.tns.TNSEntry;
import oracle.dbtools.core.jdbc.tns.TNSNames;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;

/**
 * Interactive functions to gather TNS connection information from the user
 *
 */
public class InteractiveTnsConn extends BaseInteractive {

    private final SecureConfiguration cmdOptions;
    private final SecureConfiguration conf;

    private final CommandConsole console;
    private final InstallType installType;
    private final Log log;
    public static final String TNSNAMES_ORA = "tnsnames.ora";
    private static final String TNS_ALIAS="tns.alias";
    private static final int MAX_ALIAS_DISPLAY = 9;
    private static final int MAX_TRIES = 10;

    public InteractiveTnsConn(CommandConsole console, Log log, SecureConfiguration cmdOptions,
            SecureConfiguration conf, InstallType installType) {

        this.console = console;
        this.log = log;
        this.cmdOptions = cmdOptions;
        this.conf = conf;
        this.installType = installType;
    }

    /**
     * check the permanent default location for the tnsnames.ora file
     * disable Logger for tnshelper just during this call so that the error
     * message away from TNS_ADMIN or the default locations is not displayed
     *
     * @return path tnsnames.ora or null if not found
     */
    public Path autoLocateTnsOraFile() {

        String tnsFile = null;

        try {
            // disable error messages if file not in default locations
            Logger.getLogger("oracle.dbtools.raptor.utils").setLevel(Level.OFF);
            // get TNSNAMES.ORA file from default locations
            tnsFile = oracle.dbtools.raptor.utils.TNSHelper.getTnsnamesFile();

        } catch (Exception e) {
            // do nothing just suppress exception
        } finally {
            //reset handle to show INFO message again
            Logger.getLogger("oracle.dbtools.raptor.utils").setLevel(Level.INFO);
        }

        Path tnsPath = tnsFile != null ? Paths.get(tnsFile) : null;
        return tnsPath;
    }

    /**
     * Display the list of existing TNS Net Service names for this tnsnames file
     * Gather the user selection and the entry's connection information
     *
     * @param tnsPath - tnsnames.ora file
     * @return SecureConfiguration for the TNS entry selected by the user
     * @throws Exception
     */
    public SecureConfiguration tnsEntriesPromptValue(Path tnsPath, boolean showAllEntries, boolean showSpecifyDbConn) throws Exception {

        TNSNames tnsNames = null;

        // A missing path, a directory, or an unreadable or empty file all give null, which leaves
        // the caller to fall back to other input.
        if (tnsPath != null && Files.exists(tnsPath) && !Files.isDirectory(tnsPath)) {

            tnsNames = readTnsNames(tnsPath);
            if (tnsNames != null) {
                return tnsEntriesPromptValue(tnsNames, tnsPath, showAllEntries, showSpecifyDbConn);
            }
        }

        return null;
    }


    /**
     * Display the list of existing TNS Net Service names for this tnsnames file
     * Gather the user selection and the entry's connection information
     *
     * @param tnsNames - tns names read from a tnsnames.ora file
     * @param tnsPath - path to tnsnames.ora file
     * @param showAllEntries- if false and the file has more than 9 entries, offer an option to enter the alias directly
     * @return SecureConfiguration of the TNS entry selected by the user
     * @throws Exception
     */
    public SecureConfiguration tnsEntriesPromptValue(TNSNames tnsNames, Path tnsPath, boolean showAllEntries, boolean showSpecifyDbConn) throws Exception {
        ConfigurationMap.Builder connInfoMap = ConfigurationMap.builder();

        if (tnsNames != null) {

            Prompt tnsAliasListPrompt = null;
            Prompt.Builder promptBldr = null;
            TextOrTextSecret promptResult = null;
            String choice = null;

            SecureConfiguration tnsEntriesMap = validTnsEntries(tnsNames);
            if (tnsEntriesMap == null || tnsEntriesMap.isEmpty()) {
                return null;
            }

            // The list is built with showAllEntries false, so at most MAX_ALIAS_DISPLAY options
            // appear whatever the caller's showAllEntries says. That flag only decides whether the
            // direct alias entry option is added.
            promptBldr = buildTnsEntriesOptions(tnsEntriesMap, "db.tnsAliasName", false);
            if (promptBldr != null) {
                // totalEntries counts every valid entry, not just those shown. For 15 entries the
                // header reports 15 with 9 displayed.
                int totalEntries = tnsEntriesMap.toMap().size();
                String msgId = null;
                TranslatableMessage hdrMsg = null;

                if (totalEntries <= MAX_ALIAS_DISPLAY) {
                    msgId = showSpecifyDbConn ? "HDR_PROMPT_TNS_NAMES_OR_SPECIFY" : "HDR_PROMPT_TNS_NAMES";
                    hdrMsg = InstallCommandLineMessages.from(msgId, tnsPath.normalize().toAbsolutePath());
                }
                else {
                    msgId = showSpecifyDbConn ? "HDR_PROMPT_MULTIPLE_TNS_NAMES_OR_SPECIFY" : "HDR_PROMPT_MULTIPLE_TNS_NAMES";
                    hdrMsg = InstallCommandLineMessages.from(msgId, String.valueOf(totalEntries), String.valueOf(MAX_ALIAS_DISPLAY),
                            tnsPath.normalize().toAbsolutePath());
                }
                promptBldr = promptBldr.headingInstruction(hdrMsg);

                if (showSpecifyDbConn)
                    promptBldr = promptBldr.addAlphaOption("S", // user can specify connection rather than select one of the tnsname entries
                            InstallCommandLineMessages.from("PROMPT_CONN_SPECIFY"),
                            false, new String[] { "db.tnsAliasName", "specify.connection" });

                if (!showAllEntries && totalEntries > MAX_ALIAS_DISPLAY) {
                    // The letter shifts to "T" when "S" is already taken by the specify-connection
                    // option, so the two alpha options never share a key.
                    String alphaOptionValue = showSpecifyDbConn ? "T" : "S" ;
                    promptBldr = promptBldr.addAlphaOption(alphaOptionValue, // user can specify tnsname entry rather than select one
                            InstallCommandLineMessages.from("OPT_SPECIFY_TNS_NET_SRVC_NAME"),
                            false, new String[] { "tns.alias", "specify.alias" });
                }

                tnsAliasListPrompt = promptBldr.build();
                // "1" is the default answer, which preselects the first listed entry, the first
                // low-service entry for ADB installs after sorting.
                promptResult = tnsAliasListPrompt.prompt(console, "1");

                choice = promptResult != null ? promptResult.getText() : null;

                // Returning null tells the caller that the user chose to specify a connection
                // instead of picking a tnsnames entry.
                if (showSpecifyDbConn && "S".equalsIgnoreCase(choice))
                    return null;

                String tnsAlias = null;
                String tnsDir = null;
                // With showSpecifyDbConn the "S" choice has already returned, so here "S" or "T"
                // always means the direct alias entry option that is offered when more than
                // MAX_ALIAS_DISPLAY entries exist.
                if ("T".equalsIgnoreCase(choice) || "S".equalsIgnoreCase(choice)) { // user will enter alias
                    tnsAlias = specifyTnsAlias(tnsEntriesMap);
                    // Both branches take the directory from the file's parent, so tnsPath must
                    // have a parent path, or getParent() returns null and toString() throws.
                    tnsDir = tnsPath.getParent().toString();
                } else { // user selected one of the listed entries
                    SecureConfiguration choiceMap = tnsAliasListPrompt.getOptionSettings(choice);
                    tnsAlias = choiceMap.get("db.tnsAliasName");
                    tnsDir = tnsPath.getParent().toString();
                }

                // tnsAlias must be an exact key of tnsEntriesMap, or descriptor is null and
                // TCPTNSEntry gets no descriptor to parse.
                String descriptor = tnsEntriesMap.get(tnsAlias);
                TCPTNSEntry tnsEntry = new TCPTNSEntry(tnsAlias, descriptor);
                SecureConfiguration basicInfoMap = parseTnsDescriptor(tnsEntry);

                connInfoMap.add("db.connectionType", "tns");
                connInfoMap.add("db.tnsAliasName", tnsAlias).add("db.tnsDirectory", tnsDir);
                connInfoMap.add(basicInfoMap);

                return connInfoMap.build();
            }
        }
        return null;
    }

    /**
     * @param tnsEntriesMap
     *            of tnsnames.ora entries for the user to select from
     * @return db alias or exception
     * @throws Exception
     */
    private String specifyTnsAlias(SecureConfiguration tnsEntriesMap) throws Exception {

        if (tnsEntriesMap == null) {
            throw new InstallerException("Error the TNS Net Service names list is null.");
        }

        TextOrTextSecret promptResult = null;
        // Loop allows up to MAX_TRIES + 1 prompts in total, but the check after the increment
        // throws once tries passes MAX_TRIES, so the user gets at most 11 attempts before an
        // IOException.
        String alias = "";
        boolean valid = false;
        int tries = 0;
        while (!valid && tries <= MAX_TRIES) {
            promptResult = TNS_NET_SRVC_NAME_PROMPT.prompt(console);

            alias = promptResult != null ? promptResult.getText() : null;

            // Keys are matched ignoring case, so a typed alias is found whatever the case of the
            // map key.
            String matchedKey = null;
            for (String key : tnsEntriesMap.toMap().keySet()) {
                if (key.equalsIgnoreCase(alias)) {
                    matchedKey = key;
                    break;
                }
            }
            if (matchedKey != null) {
                // The returned alias takes the map key's form so that the later descriptor
                // lookup uses the same key that matched here.
                alias = matchedKey;
                valid = true;
            } else {
                console.println(InstallCommandLineMessages.from("ERR_TNS_ALIAS_NOT_FOUND", alias));
            }
            tries++;
            if (tries > MAX_TRIES) {
                throw new IOException(InstallCommandLineMessages.getString("ERR_MAX_TRIES_TNS_ALIAS"));
            }
        }
        return alias;
    }

    /**
     * Iterate through the list of entry names and return the tnsnames.ora
     *
     * @param tnsEntriesMap
     *            - configMap of the validated tnsnames.ora entries (the tns
     *            entry names and the connections)
     * @param settingName
     *            - name of the setting to be stored in the cmdOptions Map
     * @return Prompt.Builder contains all the formatted tnsnames.ora entries for
     *         the user to select from
     */
    public oracle.dbtools.cmdline.Prompt.Builder buildTnsEntriesOptions(SecureConfiguration tnsEntriesMap, String settingName,
            boolean showAllEntries) {
        if (tnsEntriesMap == null)
            return null;
        Prompt.Builder promptBldr = Prompt.builder();
        int countGoodEntries = 0;

        // iterate through entries for the tnsnames.ora file
        for (String tnsAlias : tnsEntriesMap.toMap().keySet()) {
            String descriptor = tnsEntriesMap.get(tnsAlias);
            if (descriptor == null)
                continue;
            TCPTNSEntry tcpTnsEntry = new TCPTNSEntry(tnsAlias, descriptor);
            // A constructor never returns null, so this check cannot skip an entry.
            if (tcpTnsEntry == null)
                continue;
            log.fine("buildTnsEntriesOptions, tnsAlias=" + tnsAlias + " tcpTnsEntry host="
                    + tcpTnsEntry.getHostname() + "  port=" + tcpTnsEntry.getPortno() + "  servicename="
                    + tcpTnsEntry.getServicename() + " sid="+ tcpTnsEntry.getSid());

            // do not include entries without a sid or servicename
            String servicename = tcpTnsEntry.getServicename();
            String sid = tcpTnsEntry.getSid();
            String value = servicename != null ? servicename : sid != null ? sid : null;

            // Some descriptors produce the literal text "null" as a service name or SID, so a
            // plain null check alone does not filter them out.
            if (value == null || "null".equals(value.toLowerCase())) // check for string null value. Still need this check.
                continue;

            // user can select only nine entries
            if (++countGoodEntries > MAX_ALIAS_DISPLAY && !showAllEntries) {
                break;
            }

            String displayConn = servicename != null ? "SERVICE_NAME=" + value : sid != null ? "SID=" + value : "";
            String connDescriptor = null;
            // Long service names are cut to 57 characters plus "...", so the shown value never
            // goes past the 60 wide column. For example, a 70 character value is shown as 60
            // characters.
            if (!NullOrEmpty.nullOrEmpty(displayConn) && displayConn.length() > 60) {
                connDescriptor = displayConn.substring(0, 57) + "...";
            } else {
                connDescriptor = displayConn;
            }
            // Aliases are left-aligned in 12 columns. Longer aliases are not cut, so they push the
            // descriptor to the right.
            String formattedLine = String.format("%-12s %-60s", tnsAlias, connDescriptor);
            Translatable line = Translatables.notTranslatable(formattedLine);
            promptBldr = promptBldr.addOption(line, settingName, tnsAlias);
        }

        // null rather than an empty builder tells callers that no selectable entry exists.
        if (countGoodEntries > 0) {
            return promptBldr;
        } else {
            return null;
        }
    }

    /**
     * validate and place all valid TNS entries into a map of entry names/entry
     * connection descriptors
     *
     * @param tnsNames
     *            - map of TNS entries from tnsnames.ora file
     * @return filtered map of validated tnsnames.ora entries
     */
    private SecureConfiguration validTnsEntries(TNSNames tnsNames) {
        if (tnsNames == null)
            return null;

        ConfigurationMap.Builder aliasMap = ConfigurationMap.builder();

        // The order from sortTnsEntries is the order of the listed options, assuming the
        // configuration map keeps insertion order.
        List<String> sortNames = sortTnsEntries(tnsNames);

        for (String tnsAlias : sortNames) {
            TNSEntry entry = tnsNames.getTNSEntry(tnsAlias);
            if (entry == null) {
                // entry is always null in this message, and the log tag names
                // buildTnsEntriesOptions even though this is validTnsEntries.
                log.fine("buildTnsEntriesOptions, TNS alias=" + tnsAlias + " contains a bad entry. entry=" + entry);
                continue;
            }
            String descriptor = entry.getConnectionDescriptor();
            log.fine("validTnsEntries, tnsAlias =" + tnsAlias + " tnsDescriptor=" + descriptor);

            if (descriptor == null)
                continue;

            TCPTNSEntry tcpTnsEntry = new TCPTNSEntry(tnsAlias, descriptor);
            if (tcpTnsEntry == null)
                continue;

            log.fine("validTnsEntries, tnsAlias=" + tnsAlias + " tcpTnsEntry host="
                    + tcpTnsEntry.getHostname() + "  port=" + tcpTnsEntry.getPortno() + "  servicename="
                    + tcpTnsEntry.getServicename() + "  sid=" + tcpTnsEntry.getSid());

            String servicename = tcpTnsEntry.getServicename();
            String sid = tcpTnsEntry.getSid();
            String value = servicename != null ? servicename : sid != null ? sid : null;

            if (value == null || "null".equals(value.toLowerCase())) // check for string null value. Still need this check.
                continue;

            // The map holds only entries whose descriptor yields a non-null service name or SID.
            // buildTnsEntriesOptions applies the same filter again.
            aliasMap.add(tnsAlias, descriptor);
        }
        return aliasMap.build();
    }


    public Prompt promptTnsAliasList(TNSNames tnsNames, String settingName) {
        if (tnsNames != null) {
            SecureConfiguration tnsEntriesMap = validTnsEntries(tnsNames);
            if (tnsEntriesMap != null && !tnsEntriesMap.isEmpty()) {
                Prompt.Builder promptBldr = buildTnsEntriesOptions(tnsEntriesMap, settingName, true);
                if (promptBldr != null) {
                    promptBldr = promptBldr.headingInstruction(InstallCommandLineMessages.from("PROMPT_TNS_ALIAS_SELECT"));
                    return promptBldr.build();
                }
            }
        }
        return null;
    }

    /**
     * Prompt the user for the Oracle RDBMS TNS alias (or servicename) connection information from a TNS entry
     * Check the command line args first for the TNS alias name and directory.
     *
     * @return map of connection information including db.connectionType, db.tnsDirectory, db.tnsAliasName
     *         and the host, port, servicename or sid of the entry
     */
    public SecureConfiguration promptTnsConn() throws Exception {
        ConfigurationMap.Builder connInfoMap = ConfigurationMap.builder();
        TextOrTextSecret promptResult = null;
        // prompt for the tns admin directory
        Path tnsDir = promptTnsDirectory();
        // prompt for the TNS alias that can be selected from tnsnames.ora file in the tndDir
        Path tnsPath = tnsNamesOraPath(tnsDir.toString());
        // A null or empty result, meaning no usable entries or no selection, falls back to a
        // free-text alias prompt checked against the same directory.
        SecureConfiguration tnsInfoMap = tnsEntriesPromptValue(tnsPath, false, false);
        if (tnsInfoMap != null && !tnsInfoMap.isEmpty()) {
            connInfoMap.add(tnsInfoMap);
        } else {

            String defaultTnsAlias = getConnectionDefaultValue(cmdOptions, conf, "db-tns-alias",
                    "db.tnsAliasName");

            promptResult = DB_TNS_ALIAS_PROMPT.prompt(console, defaultTnsAlias);

            String tnsAlias = promptResult != null ? promptResult.getText() : null;

            String tnsLoc = tnsDir.toString();
            SecureConfiguration tnsMap = tnsDetails(tnsAlias, tnsLoc, true);
            if (tnsMap != null && !tnsMap.isEmpty()) {
                connInfoMap.add(tnsMap);
            }
        }
        return connInfoMap.build();
    }

    /**
     * prompt for the location of TNS_ADMIN directory. This is the location of the
     * tnsnames.ora file.
     * Validate that the tnsnames.ora file exist in th location specified by the user
     *
     * @return path to the TNS_ADMIN directory to be used during installation
     * @throws IOException
     */
    private Path promptTnsDirectory() throws IOException {

        String defaultTnsLoc = getConnectionDefaultValue(cmdOptions, conf, "db-tns-dir", "db.tnsDirectory");

        boolean valid = false;
        int tries = 0;
        TextOrTextSecret promptResult = null;
        String tnsLoc = null;
        Path tnsPath = null;
        Path tnsFile = null;
        // Unlike specifyTnsAlias, this loop allows exactly MAX_TRIES attempts. Each failure is
        // only logged, and the prompt is shown again.
        while (!valid && tries < MAX_TRIES) {

            promptResult = DB_TNS_DIR_PROMPT.prompt(console, defaultTnsLoc);

            tnsLoc = promptResult != null ? promptResult.getText() : null;

            // A null prompt result makes Paths.get throw a NullPointerException.
            tnsPath = Paths.get(tnsLoc);
            if (!Files.exists(tnsPath)) {
                log.info(InstallCommandLineMessages.format("ERR_TNS_LOCATION_INVALID", tnsLoc));
            } else if (!Files.isDirectory(tnsPath)) {
                log.info(InstallCommandLineMessages.format("ERR_TNS_FOLDER_INVALID", tnsLoc));
            } else {
                tnsFile = tnsPath.resolve(TNSNAMES_ORA);
                if (Files.exists(tnsFile)) {
                    valid = true;
                } else {
                    log.info(InstallCommandLineMessages.format("ERR_TNS_LOCATION_MISSING_FILE", tnsLoc, TNSNAMES_ORA));
                }
            }
            ++tries;
        }
        if (valid) {
            return tnsPath;
        } else {
            // Every failure after the last attempt reports the location as invalid, even when the
            // real cause was a file or a missing tnsnames.ora.
            throw new InstallerException(InstallCommandLineMessages.format("ERR_TNS_LOCATION_INVALID", tnsLoc));
        }
    }

    /**
     * Read the tnsnames.ora file
     *
     * @param tnsPath
     * @return contents of the tnsnames.ora file or null
     * @throws IOException
     */
    private TNSNames readTnsNames(Path tnsPath) throws IOException {
        log.fine("readTnsNames, tnsPath =" + tnsPath);
        TNSNames tnsNames = null;
        InputStream tnsInputStream = null;
        // The stream is closed by try-with-resources. The inner catch turns parse failures into a
        // logged null, while open errors still throw IOException.
        try (InputStream tnsStream = Files.inputStream(tnsPath)) {
            tnsInputStream = tnsStream;
            try {
                tnsNames = TNSNames.read(tnsInputStream);
                if (tnsNames == null || tnsNames.isEmpty()) {
                    log.severe(InstallCommandLineMessages.format("ERR_TNA_READ_ERROR", "tnsnames.ora", tnsPath, ""));
                    return null;
                }
            } catch (Exception e) {
                log.severe(InstallCommandLineMessages.format("ERR_TNA_READ_ERROR", "tnsnames.ora", tnsPath, e.getLocalizedMessage()));
                return null;
            }
        }
        return tnsNames;
    }

    /**
     * collect the connection information regarding the database connection from
     * a TNS alias
     *
     * @param tnsAlias
     *            - TNS alias name
     * @param tnsLoc
     *            - location of the tnsnames.ora file or its directory
     * @return Map containing db.connectionType, db.tnsDirectory, db.tnsAliasName,
     *         host, port, servicename or sid
     * @throws IOException
     */
    public static SecureConfiguration tnsDetails(String tnsAlias, String tnsLoc, boolean loadTns) throws IOException {
        ConfigurationMap.Builder tnsInfoMap = ConfigurationMap.builder();
        TCPTNSEntry tnsEntry = null;
        if (loadTns) {
            // tnsLoc may be the file itself or its directory. A path that does not exist gives
            // null here, which makes Files.reader fail.
            Path tnsPath = tnsNamesOraPath(tnsLoc);

            List<TCPTNSEntry> entryList = null;
            Reader rdr = null;
            try (Reader rdrTmp = Files.reader(tnsPath)) {
                rdr = rdrTmp;
                entryList = oracle.dbtools.raptor.utils.TNSHelper.parseTnsFile(rdr);
            }

            if (entryList != null) {

                for (TCPTNSEntry entry : entryList) {
                    // Alias matching here ignores case, unlike the upper-case key lookup in
                    // specifyTnsAlias. A null tnsAlias throws a NullPointerException when the file
                    // has entries.
                    if (entry.getName().equalsIgnoreCase(tnsAlias)) {
                        tnsEntry = entry;
                        break;
                    }
                }
            }
        } else {
            // With loadTns false, the entry is resolved through TNSHelper's own file lookup, so
            // tnsLoc is used only in the error message and the returned map.
            tnsEntry = oracle.dbtools.raptor.utils.TNSHelper.getEntry(tnsAlias);
        }
        if (tnsEntry == null) {
            throw new IOException(InstallCommandLineMessages.format("ERR_TNS_ALIAS_MISSING", tnsLoc));
        }
        // put em back in map
        tnsInfoMap.add("db.connectionType", "tns");
        // The alias is stored as passed in, not in the case used in the file.
        tnsInfoMap.add("db.tnsAliasName", tnsAlias).add("db.tnsDirectory", tnsLoc);

        // get connection information from selected TNS entry
        SecureConfiguration connInfoMap = parseTnsDescriptor(tnsEntry);
        tnsInfoMap.add(connInfoMap);

        return tnsInfoMap.build();
    }

    /**
     * Get calling guts of the TNS alias connection information
     *
     * @param tnsEntry
     *            entry selected by the user
     * @return map containing basic connection information: host, port,
     *         servicename or sid
     * @throws IOException
     */
    private static SecureConfiguration parseTnsDescriptor(TCPTNSEntry tnsEntry) throws IOException {
        if (tnsEntry == null) {
            throw new IOException(InstallCommandLineMessages.get("ERR_TNS_PARSING_DESCRIPTOR"));
        }
        ConfigurationMap.Builder connInfoMap = ConfigurationMap.builder();

        // update the map with the connection information from the connection type
        String host = tnsEntry.getHostname();
        String port = tnsEntry.getPortno();
        String servicename = tnsEntry.getServicename();
        String sid = tnsEntry.getSid();

        if (host != null) {
            connInfoMap.add("tns.host", host);
        }
        if (port != null) {
            connInfoMap.add("tns.port", port);
        }
        // A service name takes priority, and SID is stored only when there is no service name, so
        // the map never holds both.
        if (servicename != null) {
            connInfoMap.add("tns.servicename", servicename);
        } else if (sid != null) {
            connInfoMap.add("tns.sid", sid);
        }

        return connInfoMap.build();

    }

    private static Path tnsNamesOraPath(String tnsLoc) throws IOException {

        Path tnsNamesOra = null;
        // search for tnsnames.ora in the tnsLoc
        Path tnsPath = Paths.get(tnsLoc);
        if (Files.exists(tnsPath)) {

            if (Files.isDirectory(tnsPath)) {
                // This is the one place where a directory without tnsnames.ora throws. Paths that
                // do not exist return null instead.
                tnsNamesOra = Paths.get(tnsLoc).resolve(TNSNAMES_ORA);
                if (!Files.exists(tnsNamesOra))
                    throw new IOException(
                            InstallCommandLineMessages.format("ERR_TNS_LOCATION_MISSING_FILE", tnsLoc, TNSNAMES_ORA));
            } else {
                tnsNamesOra = tnsPath;
            }
        }
        return tnsNamesOra;
    }

    /**
     * sort entry names for the ADB install
     * by moving ADB entries with low, medium and high names to the front of the list
     * @param tnsNames
     * @return - sorted list of tns entry names
     */
    private List<String> sortAdbTnsEntries(TNSNames tnsNames) {

        List<String> sortNames = new ArrayList<>(tnsNames.nsNames().size());;
        List<String> names = new ArrayList<>(tnsNames.nsNames());

        List<String> lowNames = new ArrayList<>();
        List<String> medNames = new ArrayList<>();
        List<String> highNames = new ArrayList<>();

        // place all of the ADB entries at the beginning of the list followed by the rest of the entries
        for (String name : tnsNames.nsNames()) {
            // Suffixes are compared ignoring case, but the matched names are stored upper-cased,
            // while the remaining names keep their original case.
            String alias = name.toUpperCase();
            if (alias.endsWith("_LOW")){
                lowNames.add(alias);
                // Names are removed from a copy, so changing the list does not disturb the loop
                // over nsNames().
                names.remove(name);
            }
            else if (alias.endsWith("_MEDIUM")) {
                medNames.add(alias);
                names.remove(name);
            }
            else if (alias.endsWith("_HIGH")){
                highNames.add(alias);
                names.remove(name);
            }
        }
        // The order is all _LOW entries, then _MEDIUM, then _HIGH, then the rest in their original
        // order. For example, DB_HIGH, X, DB_LOW becomes DB_LOW, DB_HIGH, X.
        sortNames.addAll(lowNames);
        sortNames.addAll(medNames);
        sortNames.addAll(highNames);
        if (names.size()>0)
            sortNames.addAll(names);

        return sortNames;
    }

    /**
     * SOrt entries depending on the installation type
     *
     * @param tnsNames
     * @return list of sorted entries
     */
    private List<String> sortTnsEntries(TNSNames tnsNames){

        List<String> sortNames = new ArrayList<>(tnsNames.nsNames().size());;

        // Only ADB installs reorder entries. Other install types keep the order from nsNames().
        if (installType == InstallType.INSTALL_ADB)
            sortNames = sortAdbTnsEntries(tnsNames);
        else
            sortNames.addAll(tnsNames.nsNames());

        return sortNames;
    }

    /**
     *
     * @param console
     * @param log
     *
     * @return builder InteractiveTnsConn
     *
     * @throws IOException
     */
    public static Builder builder(CommandConsole console, Log log) throws IOException {
        // The console is required because every prompt writes to it and reads from it, while log
        // may be null here.
        if (console == null) {
            throw new IOException(InstallCommandLineMessages.get("ERR_CONSOLE_MISSING"));
        }

        return new Builder(console, log);
    }

    private static final Prompt DB_TNS_ALIAS_PROMPT =
            Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_TNS_ALIAS")).build();

    private static final Prompt DB_TNS_DIR_PROMPT =
            Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_TNS_DIR")).build();

    private static final Prompt TNS_NET_SRVC_NAME_PROMPT =
            Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_TNS_NET_SRVC_NAME")).build();

    public static class Builder {
        private SecureConfiguration cmdOptions;
        private SecureConfiguration conf;
        private InstallType installType;
        private final CommandConsole console;
        private final Log log;

        Builder(CommandConsole console, Log log) {
            this.console = console;
            this.log = log;
        }

        public InteractiveTnsConn build() {
            // cmdOptions defaults to an empty map so that default-value lookups have a non-null
            // source. conf and installType may stay null.
            if (cmdOptions == null) {
                cmdOptions = ConfigurationMap.empty();
            }
            return new InteractiveTnsConn(console, log, cmdOptions, conf, installType);
        }

        public Builder cmdOptions(SecureConfiguration cmdOptions) {
            this.cmdOptions = cmdOptions;
            return this;
        }

        public Builder configuration(SecureConfiguration conf) {
            this.conf = conf;
            return this;
        }

        public Builder installType(InstallType installType) {
            this.installType = installType;
            return this;
        }
    }
}
