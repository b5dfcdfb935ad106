/*
 * Works out and checks the default and temporary tablespaces for the schema and proxy-user
 * accounts across the database containers chosen for install. A Builder parses caret- and
 * pipe-delimited strings into two things: the set of install containers, and a per-container map
 * holding each container's id and default tablespace names. The built instance then does one of
 * three things: derives the most common defaults (interactive mode), prompts on the console, or
 * checks tablespaces named in the install options against data dictionary views. Validation takes
 * a multitenant path when CDB$ROOT has an entry in the container map, and a single-database path
 * otherwise. Each result is a configuration with the same four schema/user keys, where "-DEFAULT"
 * marks a tablespace left to the database default.
 */
package oracle.dbtools.installer.container;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.logging.Log;

public class TablespaceSetup extends CdbPdbInfo {
	
	/**
	 * Console used only by the interactive prompts in promptTablespaceName.
	 */
	private final CommandConsole console;
	/**
	 * Per-container settings keyed by container name, each holding "container.id",
	 * "perm.tablespace.default", "temp.tablespace.default" and "container.def.perm.tbs" as parsed
	 * by the Builder; it may also hold containers that are not being installed, such as PDB$SEED.
	 */
	private final Map<String,SecureConfiguration> containers;
	/**
	 * Names of the containers whose parsed process type was "install"; every multitenant query and
	 * default calculation iterates this set, not the full container map.
	 */
	private final Set<String> installContainers;
	private final Log log;

    private final static String PDB_SEED = "PDB$SEED";
    /**
     * Placeholder inside CON_TBS_EXISTS that buildTbsQueryUsingContainers swaps for the con_id,
     * name and contents filter.
     */
    private final static String REPLACE_EXPR = "<<REPLACE_EXPR>>";
    /**
     * Joins containers to their tablespaces on con_id and aliases the container name as conname,
     * which the two-argument containerTablespaceQuery reads and the seed union query reuses.
     */
    private final static String CON_TBS_EXISTS = "select a.name as conname from v$containers a, cdb_tablespaces b where " + REPLACE_EXPR + " and (a.con_id = b.con_id) ";
    /**
     * Lists containers that have a temp file belonging to a tablespace with the bound name; a
     * permanent tablespace name found here is treated as a temporary tablespace and rejected.
     */
    private final static String CON_TEMP_TBS_EXIST_SQL = "select c.name from v$containers c where c.name in "
                                                                + " (select unique(z.name) from v$tempfile x, v$tablespace y, v$containers z "
                                                                +"  where y.name=upper(?) and z.con_id=x.con_id and x.ts#=y.ts# and x.con_id=y.con_id)";
    /**
     * Single-database lookups: DEF_TBS_SQL finds any tablespace with the name, case-insensitively,
     * while TEMP_TBS_SQL finds it only if it has temp files.
     */
    private final static String DEF_TBS_SQL = "select tablespace_name from dba_tablespaces where upper(tablespace_name) = upper(?)";
    private final static String TEMP_TBS_SQL = "select distinct(tablespace_name) from dba_temp_files where upper(tablespace_name) = upper(?)";    

    /**
     * Counts only failed validations in promptTablespaceName; after ten rejected answers the
     * prompt gives up with an InstallerException.
     */
    private final static int MAX_TRIES = 10;

    private TablespaceSetup(final CommandConsole console, final Log log, final Set<String> installContainers,
                             final Map<String,SecureConfiguration> containers) {
        this.console = console;
        this.log = log;
        this.installContainers = installContainers;
        this.containers = containers;
    }

    /**
     * Interactive cli prompting for the default and temporary tablespace names,
     * offering the most common container defaults.
     * @param conn
     * @param installParams
     * @return the tablespace parameters
     * @throws Exception
     */
    public SecureConfiguration promptTablespaces(final Connection conn, final SecureConfiguration installParams) throws Exception {
        String tbsUsersPerm = null;
        String tbsUsersTemp = null;


        SecureConfiguration defaultTablespaceNames = getDefaultTablespaceNames();
        tbsUsersPerm = promptTablespaceName(conn, USERS_DEFAULT_TABLESPACE_PROMPT, "users.tablespace.perm", defaultTablespaceNames.get("perm.tablespace.default"));
        tbsUsersTemp = promptTablespaceName(conn, USERS_TEMP_TABLESPACE_PROMPT, "users.tablespace.temp", defaultTablespaceNames.get("temp.tablespace.default"));

        return ConfigurationMap.builder()
                               .add("schema.tablespace.default", tbsUsersPerm)
                               .add("schema.tablespace.temp", tbsUsersTemp)
                               .add("user.tablespace.default", tbsUsersPerm)
                               .add("user.tablespace.temp", tbsUsersTemp)
                               .build();
    }
	
	/**
	 * Interactive mode returns the most common container defaults without validating them;
	 * otherwise each tablespace named in installParams is checked and an invalid one throws
	 * InstallerException.
	 */
	public SecureConfiguration retrieveTablespaceParameters(final Connection conn, final SecureConfiguration installParams)
                                                   throws Exception {
        SecureConfiguration tbsParams = null;

        if( InstallUtils.isInteractiveMode(installParams)) {
            tbsParams = getTablespaces(conn, installParams);
        } else {
            tbsParams = verifyTablespaces(conn, installParams, containers.keySet());
        }

        return tbsParams;
    }
	
    /**
     * Collects, space-separated, the names in consTbsInvalid that are also keys of the container
     * map and formats errMsgKey with them; returns null when none match, which callers read as "no
     * error".
     */
    private String checkInvalidTableSpace(final Set<String> consTbsInvalid, final boolean isTempTbs, final String errMsgKey, final String tbsName) {
        StringBuilder errMsg = new StringBuilder();

        for (String name : consTbsInvalid) {
            if (containers.containsKey(name)) {
                    errMsg.append(' ').append(name);
            }
        }

        String msg = null;
        if( errMsg.length()>0) {
            msg = SetupMessages.format(errMsgKey, tbsName, errMsg.toString());
        }
        
        return msg;
    }
		
    /**
     * Binds the tablespace name as the only parameter and gathers the "name" column into an
     * immutable set, so the SQL must have exactly one bind marker and return a column called name.
     */
    private Set<String> containerTablespaceQuery( final Connection conn, final String tblspaceName, final String sql) throws Exception {
        log.fine("containerTablespaceQuery(), tblspaceName=" + tblspaceName + "\nsql=" +
                 sql);
        ImmutableSet.Builder<String> containers = Immutables.sets().<String>builder();

        try ( PreparedStatement stmt = conn.prepareStatement(sql) ) {
            stmt.setString(1, tblspaceName);
            try ( ResultSet rs = stmt.executeQuery() ) {
                while ( rs.next() ) {
                    containers.add( rs.getString("name") );
                }
            }
        }
        
        return containers.build();
    }
    
    /**
     * Runs SQL whose filter values are already embedded as literals and gathers the conname
     * column; used with the query built by buildTbsQueryUsingContainers.
     */
    private Set<String> containerTablespaceQuery( final Connection conn, final String sql) throws Exception {    
        ImmutableSet.Builder<String> containers = Immutables.sets().<String>builder();

        try ( PreparedStatement stmt = conn.prepareStatement(sql);
              ResultSet rs = stmt.executeQuery() ) {
            while ( rs.next() ) {
                containers.add( rs.getString("conname") );
        }
        }

        return containers.build();
        }
							
    /**
     * Picks the permanent and temporary tablespace names shared by the most install containers.
     * For example, if PDB1 and PDB2 default to USERS and PDB3 has container.def.perm.tbs DATA, the
     * counts are USERS=2 and DATA=1, so USERS wins.
     */
    private SecureConfiguration getDefaultTablespaceNames( ) {
        Map<String,Integer> permMap = new HashMap<>();
        Map<String,Integer> tempMap =  new HashMap<>();;
        String dbDefPermTbs;
        String dbDefTempTbs;

        for( String conName : this.installContainers) {
            SecureConfiguration conMap = this.containers.get(conName);
            // Install containers without an entry in the container map do not vote; if none has an
            // entry, both maps stay empty and Collections.max below throws NoSuchElementException.
            if( conMap == null) {
                continue;
            }
            else {
                dbDefPermTbs = conMap.get("perm.tablespace.default");
                String dbDefSysAuxTbs = conMap.get("container.def.perm.tbs");
                dbDefTempTbs = conMap.get("temp.tablespace.default");
                // A non-empty container.def.perm.tbs overrides the container's own default
                // permanent tablespace for this vote.
                String dbDefaultPermTbs = (NullOrEmpty.nullOrEmpty(dbDefSysAuxTbs) ? dbDefPermTbs : dbDefSysAuxTbs);

                Integer permCnt = permMap.get(dbDefaultPermTbs);
                if( permCnt != null) {
                    permMap.put(dbDefaultPermTbs, permCnt+1);
                }
                else {
                    permMap.put(dbDefaultPermTbs, 1);
                }
                
                Integer tempCnt = tempMap.get(dbDefTempTbs);
                if( tempCnt != null) {
                    tempMap.put(dbDefTempTbs, tempCnt+1);
                }
                else {
                    tempMap.put(dbDefTempTbs, 1);
                }
            }
        }
        
        // Collections.max keeps the first highest count it meets, so ties are settled by HashMap
        // iteration order, not by container order.
        dbDefPermTbs = Collections.max(permMap.entrySet(), Map.Entry.comparingByValue()).getKey();
        dbDefTempTbs = Collections.max(tempMap.entrySet(), Map.Entry.comparingByValue()).getKey();
        
        return ConfigurationMap.builder()
                                 .add("perm.tablespace.default", dbDefPermTbs)
                                 .add("temp.tablespace.default", dbDefTempTbs)
                                 .build();                                 
    }
    
    /**
     * For a permanent name, it first rejects the name if it is a temporary tablespace in any
     * container that has an entry in the container map. It then requires the name to exist with
     * the matching contents in at least one install container. showMsg only chooses between info
     * and fine logging for the temporary-name error.
     */
    private boolean isValidContainerTablespace( final Connection conn, final String tbsName, final boolean isTempTbs, final boolean showMsg)
        throws Exception {
        String errMsg = null;
        Set<String> consTbsInvalid = null;

        if( !isTempTbs) {
            consTbsInvalid = containerTablespaceQuery(conn, tbsName, CON_TEMP_TBS_EXIST_SQL);
            if( !consTbsInvalid.isEmpty()) {
                errMsg = checkInvalidTableSpace(consTbsInvalid, isTempTbs, "ERR_CON_DEF_TBS_INVALID", tbsName);
                if( errMsg != null) {
                    if(showMsg) {
                        log.info(errMsg);
                    }
                    else {
                        log.fine(errMsg);
                    }
                    return false;
                }                    
            }                
        }

        return checkContainersTablespaceExists(conn, tbsName, isTempTbs);
    }
    
    /**
     * Accepts the tablespace when at least one install container has it and logs which containers
     * lack it. For example, with install containers PDB1 and PDB2 and a match only in PDB1,
     * CONTAINER_NO_TBS_NAME is logged with "PDB1" and "PDB2" and the result is true. With no match
     * anywhere, CONTAINER_ALL_TBS_NOT_EXIST is logged as severe and the result is false.
     */
    private boolean checkContainersTablespaceExists( final Connection conn, final String tbsName, final boolean isTempTbs)
        throws Exception {
                    
        String tbsType = (isTempTbs ? "TEMPORARY" : "PERMANENT");
        String sql = buildTbsQueryUsingContainers(CON_TBS_EXISTS, tbsName, tbsType);
        
        // A null query means no container ids could be gathered from the install containers.
        if( sql == null) {
            throw new InstallerException("The install containers list is empty.");
        }
        
        Set<String> consTbs = containerTablespaceQuery(conn, sql);
        
        int totalFound = 0;
        StringBuilder sbTbsExist = new StringBuilder();
        StringBuilder sbTbsNotExist = new StringBuilder();
        
        // Rows for PDB$SEED from the union query are ignored here unless PDB$SEED is itself an
        // install container, because only install containers are checked against consTbs.
        for(String name : this.installContainers) {
            if( consTbs.contains(name)) {
                if( sbTbsExist.length() == 0) {
                    sbTbsExist.append(name);
                }
                else {
                    sbTbsExist.append(", ").append(name);
                }
                
                totalFound++;
            }
            else {
                if( sbTbsNotExist.length() == 0) {
                    sbTbsNotExist.append(name);
                }
                else {
                    sbTbsNotExist.append(", ").append(name);
                }
            }
        }
        
        boolean valid = (totalFound > 0);
        
        if(valid) {
            if( sbTbsNotExist.length() > 0) {
                log.info(InstallCommandLineMessages.format("CONTAINER_NO_TBS_NAME", tbsType, tbsName, sbTbsExist.toString(), sbTbsNotExist.toString()));
            }
            
            return true;
        }
        else {
            log.severe(InstallCommandLineMessages.format("CONTAINER_ALL_TBS_NOT_EXIST", tbsType, tbsName, sbTbsNotExist.toString()));
            return false;
        }
    }

    /**
     * The presence of CDB$ROOT in the container map decides between the cross-container checks and
     * the single-database dictionary checks.
     */
    private boolean isValidTablespace( final Connection conn, final String tbsName, final boolean isTempTbs, final boolean showMsg)
        throws Exception {

        if( this.containers.containsKey("CDB$ROOT")) {
            return isValidContainerTablespace(conn, tbsName, isTempTbs, showMsg);
        }
        else {
            return isValidPdbTablespace(conn, tbsName, isTempTbs, showMsg);            
        }
    }
    
    /**
     * First rejects a permanent name that TEMP_TBS_SQL finds, because that name belongs to a
     * temporary tablespace. It then looks the name up with the query matching its kind and fails
     * with a missing-tablespace message when no row comes back.
     */
    private boolean isValidPdbTablespace( final Connection conn, final String tbsName, final boolean isTempTbs, final boolean showMsg)
        throws Exception {
        String errMsg = null;
        String invalidTbsName = null;
        
        if( !isTempTbs) {
            invalidTbsName = tablespaceQuery(conn, tbsName, TEMP_TBS_SQL);
            if( !NullOrEmpty.nullOrEmpty(invalidTbsName) ) {
                errMsg = SetupMessages.format("ERR_DEF_TBS_INVALID", tbsName);
                if( errMsg != null) {
                    if(showMsg) {
                        log.info(errMsg);
                    }
                    else {
                        log.fine(errMsg);
                    }
                    return false;
                }                    
            }                
        }

        String sql = (isTempTbs ? TEMP_TBS_SQL : DEF_TBS_SQL);
        String tbsNameExist = tablespaceQuery(conn, tbsName, sql);
        
        if( NullOrEmpty.nullOrEmpty(tbsNameExist) ) {
            String msgKey = (isTempTbs ? "ERR_TABLESPACE_TEMP_MISSING" : "ERR_TABLESPACE_DEFAULT_MISSING");
            errMsg = SetupMessages.format(msgKey, tbsName);
            if( errMsg != null) {
                if(showMsg) {
                    log.info(errMsg);
                }
                else {
                    log.fine(errMsg);
                }
                return false;
            }    
        }
        
        return true;
    }
    
 
    /**
     * Repeats the prompt until the answer is the offered default or passes isValidPdbTablespace.
     * tbsType only decides whether the temporary check applies and which error key and user name
     * appear in the final exception.
     */
    private String promptTablespaceName( final Connection conn, final Prompt promptTbs, final String tbsType, final String defaultValue)
        throws Exception {
            String msgKey = null;
            boolean isTempTbs = "users.tablespace.temp".equals(tbsType);
                        boolean valid = false;            
                        int maxTries = 0;                        
            String tbsName = null;
            
            while (!valid && maxTries < MAX_TRIES) {
                TextOrTextSecret promptResult = promptTbs.prompt(console, defaultValue);
                tbsName = (promptResult != null ? promptResult.getText() : null);

                if (defaultValue != null && tbsName.equals(defaultValue)) {
                    // the default value is accepted without checking it
                    valid = true;
                } else {
                    valid = isValidPdbTablespace(conn, tbsName, isTempTbs, true);
                                        if (!valid)
                                                maxTries++;
                }
            }
            
            if( valid) {
                return tbsName;                            
            }
            
            msgKey = (isTempTbs ? "ERR_MAX_EXCEEDED_TEMP_TBS" : "ERR_MAX_EXCEEDED_DEFAULT_TBS");
            // The user name in the error is ORDS_METADATA only when tbsType is one of the two
            // schema keys; any other tbsType gives ORDS_PUBLIC_USER.
            String msgUserName = ("schema.tablespace.default".equals(tbsType) || "schema.tablespace.temp".equals(tbsType) ? "ORDS_METADATA" : "ORDS_PUBLIC_USER");
            throw new InstallerException(SetupMessages.format(msgKey, msgUserName));        
    }
    
    /**
     * Return the default tablespace names
     */
    private SecureConfiguration getTablespaces(final Connection conn, final SecureConfiguration installParams)
                                              throws Exception {
        String tbsUsersPerm = null;
        String tbsUsersTemp = null;
        
        SecureConfiguration defaultTablespaceNames = getDefaultTablespaceNames();        
        tbsUsersPerm = defaultTablespaceNames.get("perm.tablespace.default");
        tbsUsersTemp = defaultTablespaceNames.get("temp.tablespace.default");

        return ConfigurationMap.builder()
                               .add("schema.tablespace.default", tbsUsersPerm)
                               .add("schema.tablespace.temp", tbsUsersTemp)
                               .add("user.tablespace.default", tbsUsersPerm)
                               .add("user.tablespace.temp", tbsUsersTemp)
                               .build();
    }
                
        
    /**
     * Returns the tablespace_name of the first row only, or null when the query finds nothing;
     * callers treat null or empty as "not found".
     */
    private String tablespaceQuery( final Connection conn, final String tblspaceName, final String sql) throws Exception {
        String tbsName = null;
        
        try ( PreparedStatement stmt = conn.prepareStatement(sql) ) {
            stmt.setString(1, tblspaceName);
            try ( ResultSet rs = stmt.executeQuery() ) {
                if ( rs.next() ) {
                    tbsName = rs.getString("tablespace_name");
        }
                }
            }
        
        return tbsName;
    }

    
    /**
     * Reads the option from installParams. An empty or missing value returns "-DEFAULT", a value
     * that passes isValidTablespace is returned unchanged, and any other value throws
     * InstallerException naming the option and value.
     */
    private String validateTablespace( final Connection conn, final SecureConfiguration installParams, final Set<String> containers,
                                       final String optionTablespace, final boolean isTempTbs)
        throws Exception {
            String tbsName = installParams.get(optionTablespace);

        if( NullOrEmpty.nullOrEmpty(tbsName)) {
            return "-DEFAULT";    // default indicator
        }
        else {
                
            boolean validTbs = isValidTablespace(conn, tbsName, isTempTbs, true);
                       
            if( validTbs) {
                return tbsName;
            }
                
            throw new InstallerException(InstallCommandLineMessages.format("ERR_INVALID_OPTION_VALUE", optionTablespace, tbsName));                 }                        
    }

    /**
     * Verify the tablespaces given in the install parameters, throwing an exception if one of them is invalid.
     * Tablespaces not given are returned as the default indicator.
     */
    private SecureConfiguration verifyTablespaces(final Connection conn, final SecureConfiguration installParams, final Set<String> containers)
                                                 throws Exception {

        // Checks run in this order and the first invalid option throws, so later options are not
        // checked.
        String schemaTbsName = validateTablespace(conn, installParams, containers, "schema-tablespace" ,false);
        String schemaTempTbsName = validateTablespace(conn, installParams, containers, "schema-temp-tablespace" ,true);
        String publicTbsName = validateTablespace(conn, installParams, containers, "proxy-user-tablespace" ,false);
        String publicTempTbsName = validateTablespace(conn, installParams, containers, "proxy-user-temp-tablespace" ,true);

        return ConfigurationMap.builder()
                         .add("schema.tablespace.default", schemaTbsName)
                         .add("schema.tablespace.temp", schemaTempTbsName)
                               .add("user.tablespace.default", publicTbsName)
                         .add("user.tablespace.temp", publicTempTbsName)
                         .build();
    }

    // Escapes single quotes so the value can be embedded in a SQL string literal
    private static String quoteLiteral(final String value) {
        // Doubling each single quote keeps a name such as O'X inside the literal as O''X, since
        // the tablespace name is concatenated into the SQL rather than bound.
        return (value == null ? null : value.replace("'", "''"));
    }

    /**
     * Fills the placeholder with the install container ids, the quoted name and the contents type.
     * With ids 3 and 4, name USERS and PERMANENT, the filter reads (a.con_id in (3, 4)) and
     * (upper(tablespace_name) = upper('USERS')) and (contents = 'PERMANENT'). The result is null
     * when no id is available.
     */
    private String buildTbsQueryUsingContainers(final String query, final String tablespace_name, final String content) {
        StringBuilder sb = new StringBuilder();        
        String sql;
        String conIds = commaDelimitedConIds();

        if( !NullOrEmpty.nullOrEmpty(conIds)) {
            sb.append("(a.con_id in (").append(conIds).append("))").
               append(" and (upper(tablespace_name) = upper('").append(quoteLiteral(tablespace_name)).append("'))").
               append(" and (contents = '").append(content).append("')");

            sql = query.replace(REPLACE_EXPR, sb.toString());
        }
        else {
            return null;
        }
        
        // When a PDB$SEED entry with an id exists, a row labelled PDB$SEED is added for a
        // tablespace of that name in the seed, matched by name only, without regard to contents.
        String seedQuery = buildPdbSeedTbsQuery(tablespace_name);
        StringBuilder fullQuery = new StringBuilder(sql);
        if( seedQuery != null) {
            fullQuery.append(" union all ").append(seedQuery);
        }
        
        // Ordering by the first column sorts the combined rows by container name.
        fullQuery.append(" order by 1");
        log.fine("buildTbsQueryUsingContainers, " + fullQuery);
        
        return fullQuery.toString();
    }

    private String buildPdbSeedTbsQuery(final String tablespace_name) {
        StringBuilder seedSb;
        String seedConId = pdbSeedConId();

        if( seedConId != null) {
            seedSb = new StringBuilder();
            
            seedSb.append("select 'PDB$SEED' as conname from v$tablespace").
                   append(" where (con_id = ").append(seedConId).append(")").
                   append(" and (upper(name) = upper('").append(quoteLiteral(tablespace_name)).append("'))");

            return seedSb.toString();
        }

        return null;
    }
    
    /**
     * Joins the non-empty container.id values of the install containers with ", ", for example "3,
     * 4". It returns null for an empty install set, and an empty string when none of the install
     * containers has an id.
     */
    private String commaDelimitedConIds() {
        StringBuilder sb;
        int i=0;
        
        if( this.installContainers.size() > 0) {
            sb = new StringBuilder();

            for(String conName : this.installContainers) {
                SecureConfiguration info = this.containers.get(conName); 
                String conId = info.get("container.id");
                if( !NullOrEmpty.nullOrEmpty(conId)) {
                    if( i == 0) {
                        sb.append(conId);
                    }
                    else {
                        sb.append(", ").append(conId);
                    }
                    i++;
                } 
            }

            return sb.toString();            
        }
        
        return null;
    }
    
    /**
     * Returns null when PDB$SEED has no entry or an empty one, which makes buildPdbSeedTbsQuery
     * skip the seed union.
     */
    private String pdbSeedConId() {
        SecureConfiguration info = this.containers.get(PDB_SEED);
        if( (info != null) && !info.isEmpty()) {
            return info.get("container.id");
        }

        return null;
    }
    
                 
    public static Builder builder(final CommandConsole console, final Log log) throws IOException {
        return new Builder(console, log);
    }
    
    /**
     * True only when all four tablespace keys hold "-DEFAULT", which verifyTablespaces produces
     * when none of the four tablespace options was given.
     */
    public static boolean useDbDefaultTablespaces(final SecureConfiguration installParams) {
        if( "-DEFAULT".equals(installParams.get("schema.tablespace.default")) &&
            "-DEFAULT".equals(installParams.get("schema.tablespace.temp")) &&
            "-DEFAULT".equals(installParams.get("user.tablespace.default")) &&
            "-DEFAULT".equals(installParams.get("user.tablespace.temp"))) {
            return true;
        }
        
        return false;                
    }
        
	 /**
	  * Prompts shared by all instances; their instruction text comes from the
	  * PROMPT_USERS_DEFAULT_TBS and PROMPT_USERS_TEMP_TBS message keys.
	  */
	 private static final Prompt USERS_DEFAULT_TABLESPACE_PROMPT  = Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_USERS_DEFAULT_TBS")).build();
	 private static final Prompt USERS_TEMP_TABLESPACE_PROMPT  = Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_USERS_TEMP_TBS")).build();
		
    /**
     * Gathers the console, log, container map and install container set before building;
     * containers and containersTablespaceInfo both set the same map, so whichever is called last
     * wins.
     */
    public static class Builder {

	    private Map<String,SecureConfiguration> containers;
        private Set<String> installContainers;
        private final CommandConsole console;
        private final Log log;
            
        Builder(final CommandConsole console, final Log log) {
            this.console = console;
            this.log = log;
        }

        public TablespaceSetup build() {
            // An unset install set becomes an empty set; buildTbsQueryUsingContainers then returns
            // null and the multitenant existence check throws InstallerException.
            if (installContainers == null) {
                installContainers = Immutables.sets().<String>builder().build();
            }
            return new TablespaceSetup(this.console, this.log, this.installContainers, this.containers);
        }        
        
        public Builder containers(final Map<String,SecureConfiguration> containers) {
            this.containers = containers;
            return this;
        }

        public Builder containersInfo(final String containerInfo) throws Exception {
            this.installContainers = getContainersToProcess(containerInfo);
            return this;
        }
    
        public Builder containersTablespaceInfo(final String containerTbsInfo) throws Exception {
            this.containers = getContainersTablespaces(containerTbsInfo);
            return this;
        }

        /**
         * Entries are separated by '|' and fields by '^' as name^processType. For example,
         * "PDB1^install|PDB2^other" yields {PDB1}. An entry without a '^' has no second field and
         * throws ArrayIndexOutOfBoundsException.
         */
        private Set<String> getContainersToProcess(final String containersStr) {
            ImmutableSet.Builder<String> containers = Immutables.sets().<String>builder();;
            
            if( !NullOrEmpty.nullOrEmpty(containersStr)) {
                String conSeparator = "\\^";
                String conDelimiter = "\\|";
                String[] containerLst = containersStr.split(conDelimiter);
                
                for( String container : containerLst) {
                    String[] info = container.split(conSeparator);
                    String name = info[0];
                    String processType = info[1];                                        
                    
                    if( "install".equals(processType) ) {
                        containers.add(name);
                    }
                }                
            }
            
            return containers.build();
        }
        
        /**
         * Each '|'-separated entry must have five '^'-separated fields: name, container id,
         * default permanent, default temporary and override permanent tablespace. For example,
         * "PDB1^3^USERS^TEMP^DATA" maps PDB1 to id 3 with those three names. Fewer fields throw
         * ArrayIndexOutOfBoundsException, and because String.split drops trailing empty strings,
         * an empty last field counts as missing.
         */
        private Map<String,SecureConfiguration> getContainersTablespaces(final String containerTbsInfo) {
            ImmutableMap.Builder<String,SecureConfiguration> containersTbs = Immutables.maps().<String,SecureConfiguration>builder();

            if( !NullOrEmpty.nullOrEmpty(containerTbsInfo)) {
                String conSeparator = "\\^";
                String conDelimiter = "\\|";
                String[] containerLst = containerTbsInfo.split(conDelimiter);
                
                for( String container : containerLst) {
                    String[] info = container.split(conSeparator);
                    String name = info[0];
                    String conId = info[1];
                    String defaultPermTbs = info[2];
                    String defaultTempTbs = info[3];
                    String sysAuxTbs = info[4];
                    
                    ConfigurationMap.Builder values = ConfigurationMap.builder();
                    SecureConfiguration valuesMap = values.add("container.id", conId)
                                                 .add("perm.tablespace.default", defaultPermTbs)
                                                 .add("temp.tablespace.default", defaultTempTbs)
                                                 .add("container.def.perm.tbs", sysAuxTbs)
                                                 .build(); 
                    
                    
                    containersTbs.add(name, valuesMap);
                }
            }
            
            return containersTbs.build();
        }
    }
}
