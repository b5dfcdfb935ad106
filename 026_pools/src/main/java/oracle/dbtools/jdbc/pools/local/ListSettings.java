package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextImpl;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrintTrait;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Prints a list of all pool connection settings including global values and
 * system properties values.
 */
public class ListSettings {
    private final Log log;
    private final PrintTrait out;
    private final LocalPoolLocator locator;
    private final Map<String,ConfigurationSetting> settings;
    private final Path poolFolder;
    private final boolean includeDefaults;

    //For filtering settings
    private static final String CONF_USE_WALLET = "conf.use.wallet";
    /**
     * Listing rows are joined with a bare line feed, while the table rows from getHeader and
     * getFormat end with the platform separator from %n.
     */
    private static final String NEW_LINE = "\n";
    private static final String SECRET_VALUE_MASK = "******";
    private static final String SPECIAL_GLOBAL_PASSWD = "|db.password";
    
    //Special settings IDs to distinguish the origin of the retrieved settings
    private static final String POOL_ID = "1";
    private static final String GLOBAL_ID = "2";
    private static final String DEFAULT_ID = "3";
    private static final String SYSTEM_ID = "4";

    //Length of column headers
    private static final int SETTING_LABEL_LEN = 7;
    private static final int SOURCE_LABEL_LEN = 6;
    private static final int VALUE_LABEL_LEN = 5;
    
    //Positions of the list value array
    private static final int NAME_NDX = 0;
    private static final int VALUE_NDX = 1;
    private static final int SOURCE_NDX = 2;
    
    //Number of characters before a table value continues to a new line
    private static final int MAX_VALUE_LENGTH = 50;
    
    /**
     * Constructor
     * @param log Logging
     * @param out Means of printing out information
     * @param locator Resolves default paths and handles pool specific names of the
     * form {@code name[@database=database_name][@service=service_name]}
     * @param settings Map of all Connection Pools setting keys and their description
     * @param poolFolder Folder of the pool
     * @param includeDefaults Indicates if default Connection Pool settings should be included in results
     */
    public ListSettings(Log log,
            PrintTrait out,
            LocalPoolLocator locator,
            Map<String, ConfigurationSetting> settings,
            Path poolFolder,
            boolean includeDefaults) {
        this.log = log;
        this.out = out;
        this.locator = locator;
        this.settings = settings;
        this.poolFolder = poolFolder;
        this.includeDefaults = includeDefaults;
    }
    
    /**
     * Prints a list/table of all connection pool settings. Settings from the following sources
     * are included: (1) the pool level (2) the global level (3) the system level (4) the defaults.
     * The settings are printed in the following order: pool, global, system, defaults
     * @throws Exception failing to list pool connection settings
     */
    public void list() throws Exception {
        
        // Status lines about missing pools or globals are added before the table, so they print
        // above it.
        StringBuilder listing = new StringBuilder();
        listing.append(JDBCPoolMessages.format("LISTING_POOL", locator.name())).append(NEW_LINE);
        
        Map<String, String[]> settingMap = null;
        int maxSettingLen = 0;
        int maxValueLen = 0;
        int maxSourceLen = 0;
        boolean poolSettingsExist = false;
        
        ImmutableSet.Builder<String> settingNameBldr = Immutables.sets().builder();
        
        if(locator.isPoolFolder()) {
            SecureConfiguration poolConf = locator.poolSpecificSettings();
            // The empty exclusion set means every pool-level key is kept. Pool settings come
            // first, so they win over any global, system or default setting with the same name.
            Map<String, String[]> poolSettings = getSettingInfo(poolConf, new HashSet<>(), POOL_ID);

            if(!poolSettings.isEmpty()) {
                settingMap = new TreeMap<>();
                
                //Do not include the column values when adding the settings
                for(String name : poolSettings.keySet()) {
                    if(!POOL_ID.equals(name))
                        settingMap.put(name, poolSettings.get(name));
                }
                
                /*
                 * If the special db.password is missing from the pool specific settings and the dynamic setting 
                 * is available from the global settings, then add it as a new line item representing the pool dynamic setting.
                 * The key needs to be the same as the key in the global settings
                 */
                if(!settingMap.containsKey("db.password")) {
                    SecureConfiguration lookup = locator.conf();
                    if(lookup != null) {
                        // The row is added only when the global configuration holds the secret.
                        // Its value is always shown masked, and it is reported as coming from the
                        // pool wallet.
                        if(lookup.getSecret("db.password") != null) {
                            String[] values = {"db.password",
                                               SECRET_VALUE_MASK,
                                               JDBCPoolMessages.get("LOCAL_POOL_CONFIG_SOURCE_POOL_WALLET")};
                            settingMap.put("db.password", values);
                        }
                    }
                }
                
                // Names collected here are passed as the exclusion set to later sources, so a name
                // already listed is not read again from a lower-priority source.
                settingNameBldr.add(settingMap.keySet());
                
                //Get the maximum column lengths. Column length can be zero
                String[] poolColvalues = poolSettings.get(POOL_ID);
                if(poolColvalues != null) {
                    // The pool map is the first source, so its widths are taken directly rather
                    // than merged with getColumnsLength.
                    maxSettingLen = Integer.parseInt(poolColvalues[NAME_NDX]);
                    maxValueLen = Integer.parseInt(poolColvalues[VALUE_NDX]);
                    maxSourceLen = Integer.parseInt(poolColvalues[SOURCE_NDX]);
                }
                
                if(!settingMap.isEmpty()) {
                    poolSettingsExist = true;
                    //Don't print pool settings yet. Only after the global and system settings
                }
            }
            else {
                listing.append(JDBCPoolMessages.format("LISTING_POOL_NOT_CONFIGURED", locator.name())).append(NEW_LINE);
            }
        }
        else {
            if(Files.exists(poolFolder)) {
                listing.append(JDBCPoolMessages.format("LISTING_POOL_NOT_CONFIGURED", locator.name())).append(NEW_LINE);
            }
            else {
                listing.append(JDBCPoolMessages.format("LISTING_POOL_NOT_EXIST", locator.name())).append(NEW_LINE);
            }
        }
        
        if(locator.isGlobalFolder()) {            
            SecureConfiguration globalConf = locator.globalSpecificSettings();//Will automatically get the global settings
            // Names already taken from the pool are excluded here, so pool values shadow global
            // ones.
            Map<String, String[]> globalSettings = getSettingInfo(globalConf, settingNameBldr.build(), GLOBAL_ID);

            if(!globalSettings.isEmpty()) {
                if(settingMap == null) {
                    settingMap = new TreeMap<>();
                }
                
                for(String key : globalSettings.keySet()) {
                    if(!GLOBAL_ID.equals(key) && !settingMap.containsKey(key))
                        settingMap.put(key, globalSettings.get(key));
                }
                
                settingNameBldr.add(globalSettings.keySet());
                // The width-key ID came in with keySet() and is removed so it is not treated as a
                // setting name to exclude later.
                settingNameBldr.remove(GLOBAL_ID);
                
                String[] globalColValues = globalSettings.get(GLOBAL_ID);
                if(globalColValues != null) {
                    Integer[] globalColumns = getColumnsLength(globalColValues, maxSettingLen, maxValueLen, maxSourceLen);
                    maxSettingLen = globalColumns[NAME_NDX];
                    maxValueLen = globalColumns[VALUE_NDX];
                    maxSourceLen = globalColumns[SOURCE_NDX];
                }            
            }
            else {
                listing.append(JDBCPoolMessages.get("LISTING_GLOBALS_NOT_EXIST")).append(NEW_LINE);
            }
        }
        else {
            listing.append(JDBCPoolMessages.get("LISTING_GLOBALS_NOT_EXIST")).append(NEW_LINE);
        }
        
        //Add the system properties
        if(includeDefaults) {
            if(settingMap == null) {
                settingMap = new TreeMap<>();
            }
            
            log.fine("Including the default settings and system properties");
            // System properties are read only when defaults are requested. getSettingInfo keeps
            // only keys found in the known settings map, so unrelated JVM properties are dropped.
            SecureConfiguration sysConf = ConfigurationMap.from(System.getProperties());
            Map<String, String[]> systemSettings = getSettingInfo(sysConf, settingNameBldr.build(), SYSTEM_ID);

            if(!systemSettings.isEmpty()) {
                for(String key : systemSettings.keySet()) {
                    if(!SYSTEM_ID.equals(key) && !settingMap.containsKey(key)) {
                        settingMap.put(key, systemSettings.get(key));
                    }
                }
                
                settingNameBldr.add(systemSettings.keySet());
                settingNameBldr.remove(SYSTEM_ID);
                
                String[] sysColValues = systemSettings.get(SYSTEM_ID);
                if(sysColValues != null) {
                    Integer[] sysColumns = getColumnsLength(sysColValues, maxSettingLen, maxValueLen, maxSourceLen);
                    maxSettingLen = sysColumns[NAME_NDX];
                    maxValueLen = sysColumns[VALUE_NDX];
                    maxSourceLen = sysColumns[SOURCE_NDX];
                } 
            }
            
            // When the pool has no settings of its own, only defaults marked global are offered.
            // The message is added only if no earlier source contributed any name.
            boolean globalOnly = !poolSettingsExist;
            if(globalOnly && settingNameBldr.isEmpty()/*There are no global settings either*/) {
                listing.append(JDBCPoolMessages.get("LISTING_GLOBALS_DEFAULTS_ONLY")).append(NEW_LINE);
            }
            
            Map<String, String[]> defaultSettings = getDefaultSettings(settingNameBldr.build(), globalOnly);
            if(!defaultSettings.isEmpty()) {
                for(String key : defaultSettings.keySet()) {
                    if(!DEFAULT_ID.equals(key) && !settingMap.containsKey(key)) {
                        settingMap.put(key, defaultSettings.get(key));
                    }
                }
                
                String[] defColValues = defaultSettings.get(DEFAULT_ID);
                if(defColValues != null) {
                    Integer[] defColumns = getColumnsLength(defColValues, maxSettingLen, maxValueLen, maxSourceLen);
                    maxSettingLen = defColumns[NAME_NDX];
                    maxValueLen = defColumns[VALUE_NDX];
                    maxSourceLen = defColumns[SOURCE_NDX];
                } 
            }
        }
        
        // When no table is built, the status lines alone are printed. The error message appears
        // only if nothing at all was collected.
        if(settingMap != null && !settingMap.isEmpty()) {
            String settingList = formatListing(settingMap, maxSettingLen, maxValueLen, maxSourceLen);
            listing.append(NEW_LINE).append(settingList);
            out.println(listing.toString());
        }
        else {
            if(listing.length() > 0) {
                out.println(listing.toString());
            }
            else {
                out.println(JDBCPoolMessages.get("ERROR_POOL_LISTING"));
            }
        }
    }
    
    /**
     * Get default settings and their description 
     * @param excludeSettingName Exclude default settings where the name is found in the {@code excludeSettingName} set
     * @param showGlobalOnly Only include {@code ConfigurationSetting}s where {@code isGlobal()} returns {@code true}
     * @return Map of default Connection Pool setting name, value and source
     */
    private Map<String, String[]> getDefaultSettings(Set<String> excludeSettingName, boolean showGlobalOnly) {
        
        int maxSettingLen = SETTING_LABEL_LEN;
        int maxValueLen = VALUE_LABEL_LEN;
        int maxSourceLen = SOURCE_LABEL_LEN;
        ImmutableMap.Builder<String, String[]> settingMap = Immutables.maps().builder();
        for(Map.Entry<String, ConfigurationSetting> settingEntry : settings.entrySet()) {
            String name = settingEntry.getKey();

            if(excludeSettingName.contains(name) || filterSetting(name)) {
                continue;
            }
            
            ConfigurationSetting setting = settingEntry.getValue();
            // Entries without a description are skipped, so only described settings appear in any
            // source.
            if(setting != null && setting.description() != null/*!null guarantees the setting exists*/) {
                if(showGlobalOnly && !setting.isGlobal()) {
                    continue;
                }
                
                if(name.length() > maxSettingLen) {
                    maxSettingLen = name.length();
                }
                
                // A missing default becomes an empty string, which getValue turns into a blank
                // value cell rather than the text "null".
                String defaultValue = setting.defaultValue() == null ? "" : String.valueOf((Object) setting.defaultValue());
                String value = getValue(setting, name, new TextImpl(defaultValue), DEFAULT_ID);
                if(!NullOrEmpty.nullOrEmpty(value) && value.length() > maxValueLen) {
                    maxValueLen = value.length();
                }

                String source = getSource(setting, name, DEFAULT_ID);
                if(!NullOrEmpty.nullOrEmpty(source) && source.length() > maxSourceLen) {
                    maxSourceLen = source.length();
                }              
                String[] settingInfo = new String[3];
                settingInfo[NAME_NDX] = name;
                settingInfo[VALUE_NDX] = value;
                settingInfo[SOURCE_NDX] = source;
                
                settingMap.add(name, settingInfo);
            }
        }
        
        // The width entry is added only when at least one row exists. Callers therefore use the
        // map being empty to mean "no settings from this source".
        if(!settingMap.isEmpty()) {
            String[] columnsLength = new String[3];
            columnsLength[NAME_NDX] = String.valueOf(maxSettingLen);
            columnsLength[VALUE_NDX] = String.valueOf(maxValueLen);
            columnsLength[SOURCE_NDX] = String.valueOf(maxSourceLen);
            settingMap.add(DEFAULT_ID, columnsLength);
        }
        
        return settingMap.build();        
    }

    /**
     * Get the setting name, setting value, and setting source for each 
     * specific setting and the column length of the values
     * @param conf Can be {@code SecureConfiguration} object or a Properties object
     * @param excludeSetting Exclude setting where the name is found in the set
     * @param id Indicates the source of the setting values
     * @return Map with maximum column values of the property. The {@code id} indicates the source of the settings
     */
    private Map<String, String[]> getSettingInfo(SecureConfiguration conf, Set<String> excludeSetting, String id) {
        
        int maxSettingLen = SETTING_LABEL_LEN;
        int maxValueLen = VALUE_LABEL_LEN;
        int maxSourceLen = SOURCE_LABEL_LEN;
        
        ImmutableMap.Builder<String, String[]> settingMap = Immutables.maps().builder();
        
        // Keys are kept only if they are not excluded, not filtered and have a described entry in
        // settings. Each kept key produces one [name, value, source] row.
        for(String name : conf.propertyNames()) {
            if(excludeSetting.contains(name) || filterSetting(name)) {
                continue;
            }
            
            ConfigurationSetting setting = settings.get(name);
           if(setting != null && setting.description() != null/*!null guarantees the setting exists*/) {
                
              if(name.length() > maxSettingLen) {
                 maxSettingLen = name.length();
              }

              String value = getValue(setting, name, conf.getTextOrTextSecret(name), id);
              if(!NullOrEmpty.nullOrEmpty(value) && value.length() > maxValueLen) {
                 maxValueLen = value.length();
              }

              String source = getSource(setting, name, id);
              if(!NullOrEmpty.nullOrEmpty(source) && source.length() > maxSourceLen) {
                 maxSourceLen = source.length();
              }
                
              String[] settingInfo = new String[3];
              settingInfo[NAME_NDX] = name;
              settingInfo[VALUE_NDX] = value;
              settingInfo[SOURCE_NDX] = source;
              
              settingMap.add(name, settingInfo);
           }
        }
        
        // Widths start at the header label lengths, so each stored width is at least the label's
        // length. For example, a longest name of 3 characters is still recorded as 7.
        if(!settingMap.isEmpty()) {
            String[] columnsLen = new String[3];
            columnsLen[NAME_NDX] = String.valueOf(maxSettingLen);
            columnsLen[VALUE_NDX] = String.valueOf(maxValueLen);
            columnsLen[SOURCE_NDX] = String.valueOf(maxSourceLen);
            settingMap.add(id, columnsLen);
        }
        
        return settingMap.build();
    }
    
    /**
     * Get the max column width of the maximum column widths
     * @param columns Array containing the 1) setting name string length, 2) setting value string length, and 3) setting source string length
     * @param currSettingLen Current maximum setting column width length
     * @param currValueLen Current maximum value column width length
     * @param currSourceLen Current maximum source column width length
     * @return maximum column size of name, value, and source, in that order. Value is not limited to the maximum value length
     */
    private Integer[] getColumnsLength(String[] columns, int currSettingLen, int currValueLen, int currSourceLen) {
        
        // The widths were stored as strings in the same String[] shape as the rows, so they are
        // parsed back here. The result is the element-wise maximum of the stored and current
        // widths.
        int settingLen = Integer.parseInt(columns[NAME_NDX]);
        int valueLen = Integer.parseInt(columns[VALUE_NDX]);
        int sourceLen = Integer.parseInt(columns[SOURCE_NDX]);
        
        
        int maxSettingLen = settingLen > currSettingLen ? settingLen : currSettingLen;
        int maxValueLen = valueLen > currValueLen ? valueLen : currValueLen;
        int maxSourceLen = sourceLen > currSourceLen ? sourceLen : currSourceLen;
        
        Integer[] maxColumnsLen = {maxSettingLen, maxValueLen, maxSourceLen};
        return maxColumnsLen;
    }
    
    /**
     * Get human readable value
     * @param setting {@code ConfigurationSetting} object
     * @param name Setting name
     * @param value Human readable value or masked value
     * @param id Source of {@code TextOrTextSecret} value
     * @return Human readable value or masked value
     */
    private String getValue(ConfigurationSetting setting, String name, TextOrTextSecret value, String id) {
        
        String val = null;

        // Null or empty values print as blank. A value is masked only when it is a secret and, if
        // a setting is known, that setting is marked secure.
        if(NullOrEmpty.nullOrEmpty(value)) {
            val = "";
        }
        else {
            if(GLOBAL_ID.equals(id)) {
                if(setting == null) {
                    val = (value.isSecret() ? SECRET_VALUE_MASK  : value.getText());
                }
                else {
                    val = setting.isSecure() && value.isSecret() ? SECRET_VALUE_MASK  : value.getText();
                }
            } else {
                if(setting == null) {
                    val = (value.isSecret() ? SECRET_VALUE_MASK  : value.getText());
                }
                else {
                    val = setting.isSecure() && value.isSecret() ? SECRET_VALUE_MASK  : value.getText();
                }
            }
        }
        
        // Trimming means the measured width and the printed text both ignore surrounding
        // whitespace.
        return val.trim();
    }
    
    /**
     * Get the source of the setting value
     * @param setting {@code ConfigurationSetting} object
     * @param name Setting name
     * @param id Indicates the source of the setting values
     * @return message explaining the origin of the value
     */
    private String getSource(ConfigurationSetting setting, String name, String id) {
        
        String source = null;
        
        if(GLOBAL_ID.equals(id)) {
            if(setting == null) {
                // Without a setting definition, a global name containing "|db.password" is
                // reported as coming from the global wallet.
                source = (name.contains(SPECIAL_GLOBAL_PASSWD) ? JDBCPoolMessages.get("LOCAL_POOL_CONFIG_SOURCE_GLOBAL_WALLET") : JDBCPoolMessages.get("LOCAL_POOL_CONFIG_SOURCE_GLOBAL"));
            }
            else {
                source = (setting.isSecure() ? JDBCPoolMessages.get("LOCAL_POOL_CONFIG_SOURCE_GLOBAL_WALLET") : JDBCPoolMessages.get("LOCAL_POOL_CONFIG_SOURCE_GLOBAL"));
            }
        }
        else if(POOL_ID.equals(id)) {
            source = (setting == null ? JDBCPoolMessages.get("LOCAL_POOL_CONFIG_SOURCE_POOL") 
                    : (setting.isSecure() ? JDBCPoolMessages.get("LOCAL_POOL_CONFIG_SOURCE_POOL_WALLET") : JDBCPoolMessages.get("LOCAL_POOL_CONFIG_SOURCE_POOL")));
        }
        else if(SYSTEM_ID.equals(id)) {
            source = JDBCPoolMessages.get("LOCAL_POOL_CONFIG_SOURCE_SYSTEM");
        }
        else if(DEFAULT_ID.equals(id)) {
            source = JDBCPoolMessages.get("LOCAL_POOL_CONFIG_SOURCE_DEFAULT");
        }
        
        return source;
    }
        
    /**
     * Based on the list of Connection Pool connection setting, format each line to be printed
     * @param settingMap Map of setting name, value, and source
     * @param maxSettingLen Maximum number of characters for the setting name column
     * @param maxValueLen Maximum number of characters for the setting value column
     * @param maxSourceLen Maximum number of characters for the source column
     * @return List of all the setting information to print out
     * @throws Exception thrown when getting the column headers
     */
    private String formatListing(Map<String, String[]> settingMap, int maxSettingLen, int maxValueLen, int maxSourceLen) throws Exception {
        
        StringBuilder sb = new StringBuilder();
        
        String header = getHeader(maxSettingLen, maxValueLen, maxSourceLen);
        sb.append(header);
        
        String fmt = getFormat(maxSettingLen, maxValueLen, maxSourceLen);
        for(String key : settingMap.keySet()) {
            String[] info = settingMap.get(key);
            String name = info[NAME_NDX];
            String value = info[VALUE_NDX];
            String source = info[SOURCE_NDX];
               
            // Values over MAX_VALUE_LENGTH go through splitLine, so no cell is wider than the
            // capped value column.
            if(!NullOrEmpty.nullOrEmpty(value) && value.length() > MAX_VALUE_LENGTH) {
                //Account for long value if any. This is to keep the square table format
                String multipleInfoLines = splitLine(fmt, info);
                sb.append(multipleInfoLines);
            }
            else {
                String settingInfo = String.format(fmt, name, value, source);
                sb.append(settingInfo);
            }
        }
        return sb.toString();
    }
    
    /**
     * Accounts for lines with value string length that is greater than MAX_VALUE_LENGTH
     * characters long
     * @param format Column format
     * @param info Setting information. That is, name, value, and source in that order
     * @return a concatenation of info lines
     */
    private String splitLine(String format, String[] info) {
        
        StringBuilder sb = new StringBuilder();
        String name = info[NAME_NDX];
        String value = info[VALUE_NDX]; 
        String source = info[SOURCE_NDX]; 
        
        int totalValueLen = value.length();
        
        // Rounds the chunk count up. For example, 120 characters gives 2 full chunks and 1 partial
        // chunk, so 3 rows holding 50, 50 and 20 characters.
        int numLines = totalValueLen / MAX_VALUE_LENGTH;
        int lastLine = totalValueLen % MAX_VALUE_LENGTH > 0 ? 1 : 0;
        int totalLines = numLines + lastLine;
        
        int beginNdx = 0;
        int endNdx = MAX_VALUE_LENGTH;
        for(int i = 0; i < totalLines; i++) {
            String val = value.substring(beginNdx, endNdx);
            
            if(beginNdx == 0) {
                String firstLine = String.format(format, name, val, source);
                sb.append(firstLine);
            }
            else {
                /* Do not repeat setting name and its source. Only print its value as a
                 * continuation of the value in the previous line */
                String nextLine = String.format(format, " ", val, " ");
                sb.append(nextLine);
            }
            
            beginNdx += MAX_VALUE_LENGTH;
            // The end index is clamped to the value length so the last substring call stays in
            // bounds.
            endNdx = endNdx+MAX_VALUE_LENGTH < totalValueLen ? (endNdx+MAX_VALUE_LENGTH) : totalValueLen;
        }
        
        return sb.toString();
    }
    
    /**
     * Get the column headers and the line dividing them from the list
     * @param col1Len Length of column 1 ("Setting")
     * @param col2Len Length of column 2 ("Value")
     * @param col3Len Length of column 3 ("Source")
     * @return Column headers followed by the dividing line
     * @throws IOException thrown when preparing the header
     */
    private String getHeader(int col1Len, int col2Len, int col3Len) throws IOException {
        
        // The value column is capped at MAX_VALUE_LENGTH here as in getFormat, so the header lines
        // up with the rows.
        int maxCol2Len = col2Len > MAX_VALUE_LENGTH ? MAX_VALUE_LENGTH : col2Len;
        
        //Get each column's divider
        String col1Divider = String.format("%-"+col1Len+"s", "-").replace(" ", "-");
        String col2Divider = String.format("%-"+maxCol2Len+"s", "-").replace(" ", "-");
        String col3Divider = String.format("%-"+col3Len+"s", "-").replace(" ", "-");
        
        //Format the header and the corresponding divider
        String fmt = "%-"+(col1Len+2)+"s %-"+(maxCol2Len+2)+"s %-"+col3Len+"s%n";
        String header = String.format(fmt, 
                           JDBCPoolMessages.get("LOCAL_POOL_CONFIG_HDR_SETTING"),
                           JDBCPoolMessages.get("LOCAL_POOL_CONFIG_HDR_VALUE"),
                           JDBCPoolMessages.get("LOCAL_POOL_CONFIG_HDR_SOURCE"));
        String divider = String.format(fmt, col1Divider, col2Divider, col3Divider);
                
        //Add column headers at the top after the table header
        StringBuilder sb = new StringBuilder();
        return sb.append(header).append(divider).toString();
    }
    
    /**
     * Get each column's format
     * @param col1Len Length of column 1 ("Setting")
     * @param col2Len Length of column 2 ("Value")
     * @param col3Len Length of column 3 ("Source")
     * @return Column format
     */
    private String getFormat(int col1Len, int col2Len, int col3Len) {
        
        int maxCol2Len = col2Len > MAX_VALUE_LENGTH ? MAX_VALUE_LENGTH : col2Len;
        
        //Get the maximum length between the length of the column name and the header label
        int col1 = col1Len > SETTING_LABEL_LEN ? col1Len : SETTING_LABEL_LEN;
        int col2 = maxCol2Len > VALUE_LABEL_LEN ? maxCol2Len : VALUE_LABEL_LEN;
        int col3 = col3Len > SOURCE_LABEL_LEN ? col3Len : SOURCE_LABEL_LEN;
                
        //Format each column's value
        String fmt = "%-"+(col1+2)+"s %-"+(col2+2)+"s %-"+col3+"s%n";
        
        return fmt;
    }

    /**
     * Indicates if the setting name is to be filtered or not
     * @param name Connection pool setting name
     * @return true if the setting is filtered; false otherwise
     */
    private boolean filterSetting(String name) {
        if(CONF_USE_WALLET.equals(name))
            return true;
        // Dropping java.* and sun.* names keeps JVM internals out of the system-property source.
        if(name.startsWith("java.") || name.startsWith("sun.")) {//Remove internal java definitions
            return true;
        }
        return false;
    }
    
    /**
     * Get new builder
     * @param log Logging
     * @param out System output and error
     * @return A new builder
     */
    public static Builder builder(Log log, PrintTrait out) {
        return new Builder(log, out);
    }

    /**
     * Builder 
     */
    static class Builder {

        final Log log;
        final PrintTrait out;
        Map<String,ConfigurationSetting> settings;
        LocalPoolLocator locator;
        Path poolFolder;
        boolean includeDefaults;

        /**
         * Constructor
         * @param log Logging
         * @param out means of printing out information
         */
        Builder(Log log, PrintTrait out) {
            this.log = log;
            this.out = out;
        }

        /**
         * Return this class object listing all Connection Pool settings
         * @return list of Connection Pool settings
         */
        ListSettings build() {
            return new ListSettings(
                    log, out, locator, settings, poolFolder, includeDefaults);
        }
        
        Builder poolFolder(Path path) {
            this.poolFolder = path;
            return this;
        }

        /**
         * Locator of the pool for which to list connections settings
         * @param locator Connection pool locator
         * @return {@code Builder} object
         */
        Builder poolLocator(LocalPoolLocator locator) {
            this.locator = locator;
            return this;
        }

        /**
         * Connection Pool settings and their definitions
         * @param settings Map of all Connection Pool setting keys and their description
         * @return {@code Builder} object
         */
        Builder settings(Map<String,ConfigurationSetting> settings) {
            this.settings = settings;
            return this;
        }
        
        /**
        * Indicates if default Connection Pool settings should be included in results
        * @param include If true, default Connection Pool settings should be included in results
        * @return this {@code Builder} object
        */
        Builder showDefaults(boolean include) {
            this.includeDefaults = include;
            return this;        
        }
    }
}
