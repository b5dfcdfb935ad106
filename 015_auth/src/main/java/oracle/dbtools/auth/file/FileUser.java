/*
 * Holds one user's name, salt, hash and roles, copying the arrays it is given so later changes by
 * the caller cannot alter the stored credentials. It checks a password by handing the salt, the
 * hash and the candidate to SSHA.verify.
 */
package oracle.dbtools.auth.file;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A user read from the credentials file: name, salted SHA-512 hash of the password, and groups
 * (the roles of the user).
 */
class FileUser {

    private final String name;
    private final byte[] salt;
    private final byte[] hash;
    private final List<String> roles;

    FileUser(String name, byte[] salt, byte[] hash, String... roles) {
        this.name = name;
        this.salt = salt.clone();
        this.hash = hash.clone();
        this.roles = Collections.unmodifiableList(Arrays.asList(roles.clone()));
    }

    String name() {
        return name;
    }

    Iterable<String> roles() {
        return roles;
    }

    /**
     * True when the password hashes, with this user's salt, to this user's hash. A null password
     * is never valid.
     */
    boolean validate(char[] password) {
        // Because of the null check, SSHA.verify never receives a null password.
        return password != null && SSHA.verify(salt, hash, password);
    }
}
