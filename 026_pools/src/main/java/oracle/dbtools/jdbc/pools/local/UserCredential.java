/*
 * Manages users stored in a file-based credentials realm at `global/credentials` under a
 * configuration folder, and prints them as text tables. A caller sets name and path on the
 * `Builder` and then calls `build()`. The constructor resolves the credentials path once, and
 * every operation then opens the realm on that file. `addUser` prompts for a password and hands
 * over to `createUser`, which validates its input, stores the user and then makes sure
 * `global/settings.xml` and a `databases` folder exist. `getUser`, `removeUser` and `listUsers`
 * first require the credentials file to exist. `displayUserInfo` and `displayMultipleUsersInfo`
 * build their tables with `getHeader` and `getFormat`.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.cmdline.io.CommandPrompt;
import oracle.dbtools.cmdline.io.CommandPromptValue;
import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.common.credentials.Realm;
import oracle.dbtools.common.credentials.User;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrintTrait;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.logging.Log;

public class UserCredential {
	private final Log log;
	private final PrintTrait out;
	private final String name;
	/**
	 * Its parent is the `global` folder and its grandparent is the configuration root, both of
	 * which `checkConfiguration` relies on.
	 */
	private final Path credentials;
    private static final String GLOBAL_FOLDER = "global/";
    private static final String CREDENTIALS = GLOBAL_FOLDER + "credentials"; //$NON-NLS-1$
    private static final String GLOBAL_CONF_FILE = "settings.xml";
	
	private UserCredential(Log log, PrintTrait out, Path configPath, String name) {
		this.log = log;
		this.out = out;
		this.name = name;
        // `configPath` must be non-null, so a `Builder` whose path was never set fails here with a
        // NullPointerException.
        this.credentials =  configPath.resolve(CREDENTIALS);
	}
	
	public void addUser(CommandConsole console, String usrRoles) throws IOException {
	    // Input without a comma becomes a one-element array. Blank pieces are removed later in
	    // `createUser`, so "a, ,b" yields the roles a and b.
	    final String[] roles = usrRoles.contains(",")?usrRoles.split(","):new String[] {usrRoles};
    	final Translatable prompt = JDBCPoolMessages.from("USER_PASSWORD_PROMPT", name);
    	final CommandPrompt<char[]> passwordPrompt = CommandPrompt.storedPassword(name, prompt);
    	final CommandPromptValue<char[]> password = console.get(passwordPrompt);
    	final TextSecret secret = SecretsUtil.toTextSecret(password.get(), true);
    	createUser(secret, roles);
	}
	
	public void createUser(TextSecret secret, String[] roles) throws IOException {
		// A null or empty secret is rejected before the credentials file is touched.
		if (secret == null || !secret.isPresent()) {
    		throw new IOException(JDBCPoolMessages.format("USER_PASSWORD_MISSING", name));
    	}
    	if (roles == null) {
    		throw new IOException(JDBCPoolMessages.format("USER_ROLES_INVALID", name));
    	}
    	List<String> validRoles = new ArrayList<>();
    	// Each role is trimmed, and null or whitespace-only entries are dropped, so { " dev ", "",
    	// null } leaves just "dev".
    	for (int i=0; i < roles.length; i++) {
    		if (!NullOrEmpty.nullOrEmpty(roles[i]) && roles[i].trim().length() > 0) {
    			validRoles.add(roles[i].trim());
    		}
    	}
    	// When every supplied role is blank, the same invalid-roles error is thrown as for a null
    	// array.
    	if (validRoles.size() > 0) {
    		String[] usrRoles = validRoles.stream().toArray(String[]::new);
    		Realm realm = realm();
    	 	realm.createUser(this.name, secret, usrRoles);
    	 	// check global configuration
        	checkConfiguration();
    	 	log.info(JDBCPoolMessages.format("USER_CREATED", name, credentials.toString()));
    	}
    	else {
    		throw new IOException(JDBCPoolMessages.format("USER_ROLES_INVALID", name));
    	}
	}
	
	public void getUser() throws IOException {
		// A missing credentials file raises `CredentialsNotFoundException` instead of the
		// user-does-not-exist error.
		if (fileExist(credentials)) {
	    	Realm realm = realm();
	    	User user = realm.user(name);
	    	if ( user != null ) {
	    		displayUserInfo(user);
	    		return;
	    	}
	    	throw new IOException(JDBCPoolMessages.format("USER_DOES_NOT_EXIST", name, credentials.toString()));
		} 
		throw new CredentialsNotFoundException("get", name, credentials);
	}
	
	public void removeUser() throws IOException {
        if (fileExist(credentials)) {
        	Realm realm = realm();
        	// `removeUser` returns false when the name is absent from the realm, which is reported
        	// as user-does-not-exist.
        	boolean isRemoved = realm.removeUser(this.name);
        	if (isRemoved) {
        		this.log.info(JDBCPoolMessages.format("USER_REMOVED",this.name));
        		return;
        	}
        	else {
        		throw new IOException(JDBCPoolMessages.format("USER_DOES_NOT_EXIST", name, credentials.toString()));
        	}
        } 
        throw new CredentialsNotFoundException("delete", name, credentials);
	}
	
	public void listUsers() throws IOException {
        if (fileExist(credentials)) {
        	Realm realm = realm();
        	Map<String, String[]> users = realm.users();
	    	// An existing credentials file that holds no users is treated as an error, not printed
	    	// as an empty table.
	    	if (users == null || users.size() == 0) {
	    		throw new IOException(JDBCPoolMessages.format("USERS_DO_NOT_EXIST", credentials.toString()));
	    	}
	    	displayMultipleUsersInfo(users);
	    	return;
        }
		throw new CredentialsNotFoundException("list", "", credentials);
	}
	
    private void displayUserInfo(User user) throws IOException {
       String roles = roles(user.getRoles());
       final String header = getHeader(user.getName().length(), roles.length());
       final String fmt = getFormat(user.getName().length(), roles.length());
       String userInfo = String.format(fmt, user.getName(), roles);
       StringBuilder sb = new StringBuilder();
       String userRoles = sb.append(header).append(userInfo).toString();       
       out.append(userRoles);
    }
	
	
    private void displayMultipleUsersInfo(Map<String, String[]> users) throws IOException {
    	// The column widths start at these minimums and grow to the longest name and the longest
    	// joined role string.
    	int maxUserLen = 4;
    	int maxRolesLen = 5;
    	// The `TreeMap` prints users sorted by name, whatever order the realm's map uses.
    	Map<String,String> usersMap = new TreeMap<String, String>();
       for (String name : users.keySet()) {
    	   int nameLen = name.length();
    	   if (nameLen > maxUserLen) {
    		   maxUserLen = nameLen;
    	   }
    	   String[] usrRoles = users.get(name);
           String roles = roles(usrRoles);
           int rolesLen = roles.length();
           if (rolesLen > maxRolesLen) {
        	   maxRolesLen = rolesLen;
           }
           usersMap.put(name, roles);
       }
       StringBuilder sb = new StringBuilder();
       String header = getHeader(maxUserLen, maxRolesLen);
       sb.append(header);
       String fmt = getFormat(maxUserLen, maxRolesLen);
       for (String name : usersMap.keySet()) {
    	   String roles = usersMap.get(name);
           String userInfo = String.format(fmt, name, roles);
           sb.append(userInfo);
       }
       out.append(sb.toString());
    }
    
    private String getHeader(int col1Len, int col2Len) throws IOException {
    	// This pads "-" to the column width and turns the padding spaces into dashes, so a width
    	// of 6 gives "------".
    	String col1Divider = String.format("%-"+String.valueOf(col1Len)+"s", "-").replace(" ","-");
        String col2Divider = String.format("%-"+String.valueOf(col2Len)+"s", "-").replace(" ","-");
        // Column one is widened by `SPACES_3` and followed by one literal space. With col1Len 4
        // and col2Len 5 the format is "%-7s %-5s%n". Unlike `getFormat`, no minimum widths are
        // applied here.
        String fmt = "%-" + String.valueOf(col1Len + SPACES_3) + "s %-" + String.valueOf(col2Len) + "s%n";            	
        String header = String.format(fmt, JDBCPoolMessages.get("USER_HEADER"), JDBCPoolMessages.get("USER_ROLES_HEADER"));
        String divider = String.format(fmt, col1Divider, col2Divider);
        StringBuilder sb = new StringBuilder();
        return sb.append("\n").append(header).append(divider).toString();
    }
    
    private String getFormat(int col1Len, int col2Len) {
    	// The widths are clamped to at least 4 and 5, matching the starting values in
    	// `displayMultipleUsersInfo`, and the layout mirrors the header format.
    	final int col1 = col1Len > 4?col1Len:4;
    	final int col2 = col2Len > 5?col2Len:5;
        final String fmt = "%-" + String.valueOf(col1 + SPACES_3) + "s %-" + String.valueOf(col2) + "s%n";
        return fmt;
    }

	/**
	 * Roles are joined with ", ", so { "a", "b" } gives "a, b". A null or empty array gives "".
	 */
	private String roles(String[] allRoles) {
		String roles = "";
		if (allRoles != null && allRoles.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i=0; i < allRoles.length; i++) {
				if (i == 0) {
					sb.append(allRoles[i]);
				}
				else {
					sb.append(", ").append(allRoles[i]);
				}
			}
			roles = sb.toString();
		}
		return roles; 
	}
	
	private boolean fileExist(Path path) throws IOException {
	    if (Files.exists(path)) {
	    	return true;
	    }
	    return false;
	}
	
	private void checkConfiguration() throws IOException {
		Path globalFolder = credentials.getParent();
		// check/create global/settings.xml
		Path globalFile = globalFolder.resolve(GLOBAL_CONF_FILE);
		// settings.xml is written only when it is absent, so an existing file is never
		// overwritten. A new file holds an empty configuration.
		if (!oracle.dbtools.common.util.Files.exists(globalFile)) {
			ConfigurationMap conf = ConfigurationMap.empty();
			write(conf, globalFile);
		}
		// check/create databases folder
		Path databasesFolder = credentials.getParent().getParent().resolve("databases");
        if (!oracle.dbtools.common.util.Files.exists(databasesFolder)) { 
            oracle.dbtools.common.util.Files.mkdirs(databasesFolder);
        }
		
	}
	
	private void write(ConfigurationMap settings, Path path) throws IOException {
        // Try-with-resources closes both streams even when the copy throws.
        try (final OutputStream out = oracle.dbtools.common.util.Files.outputStream(path);
             final InputStream in = settings.asInputStream();) {
            IOStreamsProvider.getInstance().copy(in, out);
        }
	}
	
    
	private Realm realm() {
		 // Every operation opens the same realm name on the same credentials file, so users
		 // written by `createUser` are the ones read by the other methods.
		 return FileCredentialsStore.realm(ORDS_REALM, credentials);
	}
	
	private static final String ORDS_REALM = Version.INSTANCE.getProductName() + " Manager";
	private static final int SPACES_3 = 3;
	
    public static Builder builder(Log log, PrintTrait out) {
		return new Builder(log, out);
	}
    
	/**
	 * `name` and `path` both start as null. `path` must be set before `build()`, because the
	 * constructor resolves against it.
	 */
	static class Builder {
		final Log log;
		final PrintTrait out;
		String name;
		Path path;
		
		Builder(Log log, PrintTrait out) {
			this.log = log;
			this.out = out;
		}
		
		UserCredential build() {
			return new UserCredential(log, out, path, name);
		}
		
		Builder name(String name) {
			this.name = name;
			return this;
		}
		
		Builder path(Path path) {
			this.path = path;
			return this;
		}
	}
}
