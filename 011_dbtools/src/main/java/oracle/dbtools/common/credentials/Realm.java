/*
 * Declares what a credential store offers: creating, finding, listing and removing users keyed by
 * name, plus the name of the resource it protects. FileCredentialsStore implements it over a flat
 * file.
 */
package oracle.dbtools.common.credentials;

import java.io.IOException;
import java.util.Map;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * In FileCredentialsStore, createUser replaces an existing user of the same name, removeUser
 * returns true only when a user was actually removed, and users() maps each name to that user's
 * role array.
 */
public interface Realm {

    /**
     * Creates a user and persists it to the credential store
     * @param name The name of the user to create
     * @param credentials The credentials for that user
     * @param groups the groups that user belongs to
     * @throws IOException 
     * @deprecated - provided for backwards compatibility. char[] is not secured as well as {@link TextSecret} 
     */
    @Deprecated
    public abstract void createUser(final String name, final char[] credentials, final String... groups) throws IOException;

    /**
     * Creates a user and persists it to the credential store
     * @param name The name of the user to create
     * @param credentials The credentials for that user
     * @param groups the groups that user belongs to
     * @throws IOException 
     */
    public abstract void createUser(final String name, final TextSecret credentials, final String... groups) throws IOException;

    /**
     * Returns the human readable name of the resource that this realm protects.
     */
    public abstract String name();

    /**
     * Removes a user and persists the change to the credential store
     * @param name The name of the user to remove
     * @throws IOException 
     */
    public abstract boolean removeUser(final String name) throws IOException;

    /**
     * Locates the named user.
     * @param name The name of the user to lookup
     * @return The requested user or null if not found.
     */
    public abstract User user(final String name);

    /**
     * A mapping of users to capabilities.
     * 
     * @return A unmodifiable map of user - capabilities stored in the credential store.
     */
    public abstract Map<String, String[]> users();

}
