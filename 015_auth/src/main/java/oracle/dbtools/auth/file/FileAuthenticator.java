/*
 * Authenticates users from a credentials file that is read once, at construction, into a
 * name-keyed map of users with salted hashes and groups. Each authenticate call asks the caller's
 * handler for a name, a password and an identity domain, looks the user up and checks the
 * password. When a positive attempt limit is configured, it also consults the shared login cache
 * in LoginCache to lock out names after repeated failures. Unknown names are reported without
 * touching the lockout state, and successful logins carry the user's groups as roles together with
 * the supplied identity domain.
 */
package oracle.dbtools.auth.file;

import com.google.common.cache.Cache;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.AuthenticatorBase;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainCallback;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Authenticates users against a credentials file of "name;{SSHA-512}hash;group,group" lines.
 */
@Provides
@Priority(ring = 9, value = Integer.MAX_VALUE)
@ApplicationScoped
public class FileAuthenticator extends AuthenticatorBase implements Authenticator {
		
	
	private final TimeDuration lockDuration;
	private final int maxAttempts;
	private final Map<String, FileUser> users;

	/**
	 * Regex matching whole lines whose first non-blank character is '#'; such lines are skipped.
	 */
	private static final String COMMENT = "^\\s*#.*$"; 
	private static final String CREDENTIALS = "global/credentials";
	private static final String FIELD_SEP = ";";
	private static final String GROUP_SEP = ",";
	private static final String LEGACY_CREDENTIALS = "credentials";

	@Inject
	public FileAuthenticator(	
			final @Optional @Named("conf-folder") Path confFolder,
			final @Optional @Named("security.credentials.file") String credentialsPath,
			final @Named("security.credentials.attempts") int maxAttempts,
			final @Named("security.credentials.lock.time") TimeDuration lockDuration) {
		
		// Without a configuration folder no file is read, so every login reports an unknown user.
		if (confFolder == null) {
			this.users = Collections.emptyMap();
		} else {
			Path credentials = credentialsPath(confFolder);
			// An explicit credentials path takes precedence over both default locations and is
			// resolved on the folder's file system rather than against the folder itself.
			if (credentialsPath != null) {
				credentials = confFolder.getFileSystem().getPath(credentialsPath);
			}			

			final Map<String, FileUser> users = read(credentials);
			this.users = users;
		}
		
		this.maxAttempts = maxAttempts;
		this.lockDuration = lockDuration;
	}

	@Override
	public AuthenticationResult authenticate(final CallbackHandler callbackHandler) {
		final NameCallback n = new NameCallback("username");
		final PasswordCallback p = new PasswordCallback("password", false);
		IdentityDomainCallback i = new IdentityDomainCallback();
		final Callback[] callbacks = { n, p, i };

		try {
			callbackHandler.handle(callbacks);
		} catch (IOException e) {
			throw wrap(e);
		} catch (UnsupportedCallbackException e) {
			throw wrap(e);
		}

		IdentityDomain identityDomain = i.getIdentityDomain();
		final String name = n.getName();
		final char[] pwd = p.getPassword();
		// A name with no entry in the map ends here as unknown, before any attempt counting.
		final FileUser user = users.get(name);
		if (user == null) {
			return AuthenticationResult.unknown();
		}
		final boolean valid = user.validate(pwd);

		// A zero or negative attempt limit disables lockout entirely.
		if (maxAttempts > 0) {
			final AuthenticationResult maxLoginResult = handleLoginAttempts(name,
					valid);
			// A non-null result means the name is locked out, and it is returned even when the
			// password was correct.
			if (maxLoginResult != null) {
				return maxLoginResult;
			}
		}
		if (valid) {
			return AuthenticationResult.valid(user.name()).add(user.roles()).identityDomain(identityDomain).build();
		} else {
			return AuthenticationResult.invalid();
		}
	}

	private Path credentialsPath(final Path confFolder) {
		// The global/credentials location is preferred. The legacy file is used whenever the
		// preferred one does not exist, even if the legacy one is missing too.
		final Path location = confFolder.resolve(CREDENTIALS);
		if (Files.exists(location)) {
			return location;
		} else {
			return confFolder.resolve(LEGACY_CREDENTIALS);
		}
	}

	private AuthenticationResult handleLoginAttempts(final String name,
			final boolean valid) {
		// Each entry holds the failure count and the time the limit was reached, or -1 before
		// that. The cache is static, so counts are shared by all instances and keyed by name only.
		final Cache<String, Pair<Integer, Long>> loginCache = LoginCache.LOGIN_CACHE;
		Pair<Integer, Long> matchingCacheEntry = loginCache
				.getIfPresent(name);
		if (matchingCacheEntry != null) {
			Integer count = matchingCacheEntry.first();

			// Example with a limit of 3: successive failures store (1,-1), (2,-1) and then
			// (3,now). The next attempt, valid or not, is refused until the lock time has passed.
			if (count >= maxAttempts) {
				final long invalidatedOn = matchingCacheEntry.second();
				final long now = System.currentTimeMillis();
				// When the lock time is disabled, the lock lapses at once and the count simply
				// restarts.
				final boolean lockOutElapsed = !lockDuration.enabled()
						|| (lockDuration.exceeded(invalidatedOn, now));

				if (!lockOutElapsed) {
					return AuthenticationResult
							.notAuthorized(Challenges.NO_CHALLENGE);
				} else {
					// clear out lockout count
					loginCache.put(name, Pair.pair(1, -1L));
					count = 0;
				}
			}

			if (valid) {
				loginCache.invalidate(name);
			} else {
				final Integer newCount = count + 1;
				Long timestamp = -1L;
				if (newCount >= maxAttempts) {
					timestamp = System.currentTimeMillis();
				}

				final Pair<Integer, Long> updatedPair = Pair.pair(newCount,
						timestamp);
				loginCache.put(name, updatedPair);
			} 
		} else {
			if (!valid) {
				loginCache.put(name, Pair.pair(1, -1L));
			}
		}

		// Null tells authenticate to go on with the password result.
		return null;
	}
	
    private static Map<String, FileUser> read(final Path file) {
        final HashMap<String,FileUser> users = new HashMap<>();

        // A missing file yields an empty map, and a read error keeps the users parsed before it.
        if (Files.exists(file)) {
            try (final BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                for (String line = reader.readLine(); null != line; line = reader.readLine()) {
                    if (line.matches(COMMENT)) {
                        continue;
                    }

                    // The fields are the name, the encoded hash and an optional comma-separated
                    // group list. Lines with fewer than two fields, such as blank lines, are
                    // ignored.
                    final String parts[] = line.split(FIELD_SEP);
                    if (parts.length >= 2) {
                    	final String name = parts[0];
                    	final byte[] hash = new byte[SSHA.HASH_LENGTH];
                    	final byte[] salt = SSHA.decode(parts[1], hash);
                    	String groups[] = new String[0];
                    	if (parts.length > 2) {
                    		groups = parts[2].split(GROUP_SEP);
                    		for (int i = 0; i < groups.length; i++) {
                    			// Group names are trimmed, but the user name is kept exactly as
                    			// written.
                    			groups[i] = groups[i].trim();
                    		}
                    	}
                    	// A later line for the same name replaces an earlier one.
                    	users.put(name, new FileUser(name, salt, hash, groups));
                    }
                }
            } catch (final IOException e) {
            	// muted
            }
        }
        
        return users;
    }

}
