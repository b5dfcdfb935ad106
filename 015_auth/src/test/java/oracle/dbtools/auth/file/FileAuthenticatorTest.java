/*
 * Tests FileAuthenticator against a real credentials file, written into a temporary folder before
 * each authenticator is built. The helper writes a comment line and one user line of name,
 * SSHA-encoded salt and hash, and comma-separated roles, joined by semicolons. It then builds the
 * authenticator from that folder, a null second argument, the attempts limit under test and a
 * ten-minute lock time. A callback handler supplies name and password the way JAAS login code asks
 * for them.
 */
package oracle.dbtools.auth.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AuthenticationStatus;
import oracle.dbtools.plugin.api.conf.TimeDuration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The credentials file authenticator: users, their salted hashes and roles, read from
 * global/credentials of the configuration folder.
 */
class FileAuthenticatorTest {

    /**
     * JUnit creates this folder for each test and deletes it afterwards, so credentials files
     * never carry over between tests.
     */
    @TempDir
    Path conf;

    @Test
    void aUserOfTheCredentialsFileIsValidWithItsRolesOnlyWithItsPassword() throws Exception {
        FileAuthenticator authenticator = authenticator(0, "alice", "secret", "SQL Developer, Console Monitor");

        AuthenticationResult valid = authenticator.authenticate(handler("alice", "secret"));
        assertTrue(valid.isValid());
        assertEquals("alice", valid.name());
        List<String> roles = new ArrayList<>();
        valid.roles().forEach(roles::add);
        // Roles come back in file order, with the blank after the comma dropped.
        assertEquals(List.of("SQL Developer", "Console Monitor"), roles);
        // A known user with a wrong password is INVALID, while an unknown user is UNKNOWN, leaving
        // the decision to other authenticators.
        assertEquals(AuthenticationStatus.INVALID, authenticator.authenticate(handler("alice", "wrong")).status());
        assertEquals(AuthenticationStatus.UNKNOWN, authenticator.authenticate(handler("bob", "secret")).status());
    }

    @Test
    void aUserIsLockedOutAfterTheAllowedFailedAttempts() throws Exception {
        // With a limit of two, these two wrong passwords use up the attempts.
        FileAuthenticator authenticator = authenticator(2, "carol", "secret", "SQL Developer");
        authenticator.authenticate(handler("carol", "wrong"));
        authenticator.authenticate(handler("carol", "wrong"));

        // The correct password is then expected to be refused as NOT_AUTHORIZED, not INVALID,
        // since the third try comes well within the ten-minute lock time.
        assertEquals(AuthenticationStatus.NOT_AUTHORIZED, authenticator.authenticate(handler("carol", "secret")).status());
    }

    private FileAuthenticator authenticator(int attempts, String user, String password, String roles) throws Exception {
        // encode(char[]) returns salt first and hash second, and the two-argument encode turns
        // them into the text stored in the file.
        byte[][] saltAndHash = SSHA.encode(password.toCharArray());
        // createDirectories accepts an existing global folder, so the helper can run more than
        // once in a test.
        Path credentials = Files.createDirectories(conf.resolve("global")).resolve("credentials");
        Files.writeString(credentials, "# users\n" + user + ";" + SSHA.encode(saltAndHash[0], saltAndHash[1]) + ";" + roles + "\n");
        return new FileAuthenticator(conf, null, attempts, new TimeDuration(10, TimeUnit.MINUTES));
    }

    private static CallbackHandler handler(String user, String password) {
        // Answers name and password callbacks and ignores any others; each call hands out a fresh
        // char array.
        return (Callback[] callbacks) -> {
            for (Callback callback : callbacks) {
                if (callback instanceof NameCallback) {
                    ((NameCallback) callback).setName(user);
                } else if (callback instanceof PasswordCallback) {
                    ((PasswordCallback) callback).setPassword(password.toCharArray());
                }
            }
        };
    }
}
