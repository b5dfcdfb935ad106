/*
 * Keeps user records in a flat text file and mirrors them in an in-memory map. Every public
 * operation locks on FileCredentialsStore.class, so all instances in the JVM serialise on one
 * lock, even when they use different files. read() replaces the cache with a fresh parse of the
 * file. Lookups read the file only when the cache misses, while createUser and removeUser change
 * the cache and then rewrite the whole file from it. write() and read() share the record form
 * name;{SSHA-512}base64;group,group, and SSHA does the hashing and encoding.
 */
package oracle.dbtools.common.credentials;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.core.secrets.TextSecret;

public class FileCredentialsStore implements Realm{
    
    /**
     * Cache of parsed users keyed by name; read() refills it as a whole, and it is the only source
     * used when the file is rewritten.
     */
    private final ConcurrentHashMap<String, FileUser> allUsers = new ConcurrentHashMap<String, FileUser>();
    private final Path file;
    private final String name;
    
    /**
     * a comment line starting with a # in the reg file
     */
    private static final String COMMENT = "^\\s*#.*$";
    
    /**
     * the separator used between fields in the reg file
     */
    private static final String FIELD_SEP = ";";
    /**
     * the character used to separate groups in the field used to specify groups
     */
    private static final String GROUP_SEP = ",";

    /** 
     * Creates a user and the values are stored in a flat file (of the format ';' separated fields, with each record separated by a '\n').  The record will have a 
     * format similar to
     * <p> name;<SSHA+512_ENCODING_OF_THE_PASSWORD_AND_THE_SALT>;[RoleA,RoleB,...] </p>
     * Note that on the availablity of the Java platform, the message digest algorithm SHA-512 needs to be present in the platform. If not present, this method
     * will throw an exception of a NPE and as such the implementation needs to validate the presence of this algorithm.
     */
    @Override
    public void createUser(final String name, final TextSecret credentials, final String... groups) throws IOException {
        // The file is re-read before the change, so the rewrite below keeps users added to it
        // since the cache was last filled; skipping this step would drop them.
        synchronized (FileCredentialsStore.class) {
            // get existing
            if (Files.exists(file)) {
                this.read();
            } else {
                // A missing file has nothing to read, so the parent directories and an empty file
                // are created before writing.
                Files.mkdirs(file.toAbsolutePath().getParent());
                Files.createFile(file);
            }
            // Every call draws a new random salt, so recreating a user with the same password
            // stores a different hash. put replaces any existing user of that name.
            final FileUser user = this.user(name, credentials, groups);
            allUsers.put(name, user);
            // Rewrites the whole file from the cache in map iteration order. Record order is
            // therefore not kept, and only parsed records survive: comment lines and lines with
            // fewer than two fields are not written back.
            try (final OutputStream out = new BufferedOutputStream(Files.outputStream(file));
                    final OutputStreamWriter writer = new OutputStreamWriter(out, SSHA.UTF8)) {
                for (final FileUser fileUser : allUsers.values()) {
                    this.write(writer, fileUser);
                }
            }        
        }
    }
    
    /**
     * Creates a user and the values are stored in a flat file (of the format ';' separated fields, with each record separated by a '\n').  The record will have a 
     * format similar to
     * <p> name;<SSHA+512_ENCODING_OF_THE_PASSWORD_AND_THE_SALT>;[RoleA,RoleB,...] </p>
     * Note that on the availablity of the Java platform, the message digest algorithm SHA-512 needs to be present in the platform. If not present, this method
     * will throw an exception of a NPE and as such the implementation needs to validate the presence of this algorithm.
     */
    @Deprecated
    @Override
    public void createUser(final String name, final char[] credentials, final String... groups) throws IOException {
        // Same sequence as the TextSecret overload; only the way SSHA turns the password into
        // bytes differs.
        synchronized (FileCredentialsStore.class) {
            // get existing
            if (Files.exists(file)) {
                this.read();
            } else {
                Files.mkdirs(file.toAbsolutePath().getParent());
                Files.createFile(file);
            }
            final FileUser user = this.user(name, credentials, groups);
            allUsers.put(name, user);
            try (final OutputStream out = new BufferedOutputStream(Files.outputStream(file));
                    final OutputStreamWriter writer = new OutputStreamWriter(out, SSHA.UTF8)) {
                for (final FileUser fileUser : allUsers.values()) {
                    this.write(writer, fileUser);
                }
            }        
        }
    }
    
    /**
     * Writes one record as name, separator, SSHA text, separator, groups and a newline. The second
     * separator is always written, so a user without groups ends in ';', which read() parses as no
     * groups. Names must not contain ';' or line breaks, and group names must not contain ',' or
     * ';', or the record will not read back the same.
     */
    private void write(final OutputStreamWriter writer, final FileUser user) throws IOException {
        writer.append(user.getName());
        writer.append(FIELD_SEP);
        final String ssha = SSHA.encode(user.getSalt(), user.getHash());
        writer.append(ssha);
        writer.append(FIELD_SEP);

        // if there are any groups print them separated by ','
        final String[] grps = user.getGroups();
        if (null != grps) {
            for (int grp = 0; grp < grps.length; grp++) {
                if (grp > 0)
                    writer.append(GROUP_SEP);
                writer.append(grps[grp]);
            }
        }
        writer.append("\n");
    }
    
    /**
     * SSHA.encode returns {salt, hash} for a freshly drawn salt; the groups array is stored as
     * given.
     */
    private FileUser user(final String name, final TextSecret credentials, final String... groups) {
        final byte[][] saltAndHash = SSHA.encode(credentials);
        final byte[] salt = saltAndHash[0];
        final byte[] hash = saltAndHash[1];
        return FileUser.builder().name(name).salt(salt).hash(hash).roles(groups).build();
        
    }

    @Deprecated
    private FileUser user(final String name, final char[] credentials, final String... groups) {
        final byte[][] saltAndHash = SSHA.encode(credentials);
        final byte[] salt = saltAndHash[0];
        final byte[] hash = saltAndHash[1];
        return FileUser.builder().name(name).salt(salt).hash(hash).roles(groups).build();
        
    }
    
    private FileCredentialsStore(final String name, final Path file) {
        this.file = file;
        this.name = name;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public User user(final String name) {
        // A cached entry is returned without touching the file. Only a miss re-reads it, so a user
        // added to the file elsewhere becomes visible here, and null is returned when the name is
        // in neither the cache nor the file.
        User user = null;
        // put a synchronization here so that only one thread is reading the file
        synchronized (FileCredentialsStore.class) {

            user = this.allUsers.get(name);
            if (null == user) {
                this.read();
                user = this.allUsers.get(name);
            }
        }
        return user;
    }
    
    /**
     * Removes a specified user from the specified flat file and rewrites the flat file.
     * 
     */
    @Override
    public boolean removeUser(final String name) throws IOException {
        // Finds the user the same way as user(name), so a user present only in the file is still
        // found. The file is rewritten only when an entry was actually removed; otherwise false is
        // returned, including when the file does not exist.
        User user = null;
        // lock on the class so that only one thread is reading the file
        synchronized (FileCredentialsStore.class) {

            user = this.allUsers.get(name);
            if (null == user) {
                this.read();
                user = this.allUsers.get(name);
            }
        //If user not found, return false
        if (null != user) {
        
            user = this.allUsers.remove(name);
        
            if (null != user) {
                try (final OutputStream out = new BufferedOutputStream(Files.outputStream(file));
                        final OutputStreamWriter writer = new OutputStreamWriter(out, SSHA.UTF8)) {
                    for (final FileUser fileUser : allUsers.values()) {
                        this.write(writer, fileUser);
                    }
                } 
                return true;
            }
        }
        }
        return false;
    }

    @Override
    public Map<String,String[]> users() {
        // The file is read only when the cache is empty, so once an earlier operation has filled
        // the cache, later edits to the file made elsewhere are not reflected here.
        final ImmutableMap.Builder<String,String[]> userMap = Immutables.maps().builder();
        synchronized (FileCredentialsStore.class) {
            if (allUsers.size() == 0) {
                this.read();
            } 
        for (final String name : this.allUsers.keySet()) {
            final FileUser user = this.allUsers.get(name);
            final String[] roles = user.getRoles();
            userMap.add(name, roles);
        }
        }
        return userMap.build();
    }

    /**
     * Parses the whole file into a local map and swaps it into the cache only after the last line.
     * An IOException therefore leaves the cache unchanged and is rethrown as UncheckedIOException.
     * A missing file also leaves the cache unchanged.
     */
    private void read() {
        if (Files.exists(this.file)) {
            try (final InputStream in = new BufferedInputStream(Files.inputStream(file));
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(in, SSHA.UTF8))) {
                String line = null;
                final HashMap<String, FileUser> users = new HashMap<>();
                for (line = reader.readLine(); null != line; line = reader.readLine()) {
                    // Lines whose first non-blank character is # are skipped. A blank line splits
                    // into a single part and is dropped by the length check.
                    if (!line.matches(COMMENT)) {
                        final String[] parts = line.split(FIELD_SEP);
                        if (parts.length >= 2) {
                            final String name = parts[0];
                            final byte[] hash = new byte[SSHA.HASH_LENGTH];
                            // decode fills hash with the first HASH_LENGTH decoded bytes and
                            // returns the remaining bytes as the salt.
                            final byte[] salt = SSHA.decode(parts[1], hash);
                            String[] groups = new String[0];
                            // String.split drops trailing empty fields, so "alice;{SSHA-512}...;"
                            // gives two parts and an empty group array, not one empty group name.
                            if (parts.length > 2) {
                                groups = parts[2].split(GROUP_SEP);
                            }
                            // When a name appears on several lines, its last record wins.
                            users.put(name, FileUser.builder().name(name).salt(salt).hash(hash).roles(groups).build());
                        }
                    }
                }
                
                //clear out any existing 
                this.allUsers.clear();
                
                //insert all new items
                this.allUsers.putAll(users);
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
    
    /**
     * Instantiate a {@code Realm} instance.
     * 
     * @param name The name of the resource that the realm is protecting. {@code nonNull}
     * @param file The file backing this realm. {@code nonNull}
     * @return A non null instance.
     */
    public static Realm realm(final String name, final Path file) {
        return FileCredentialsStore.builder().name(name).path(file).build();
    }
    
    /**
     * Instantiates a FileCredentialStore builder 
     */
    public static Builder builder() {
        return new Builder();
    }
    
    public static class Builder {
        private String name;
        private Path path;

        /**
         * Build a new {@code Realm} instance using the properties assigned to this builder.
         */
        public FileCredentialsStore build() {
           // Neither name nor path is validated, and the file is not touched until the first
           // operation.
           return new FileCredentialsStore(name, path); 
        }
        
        /*
         * Assigns a human readable name to the resource that this realm protects.
         */
        public Builder name(final String name) {
            this.name = name;
            return this;
        }
        
        /**
         * Assigns the location of the backing file.
         */
        public Builder path(final Path path) {
            this.path = path;
            return this;
        }
    }  
}
