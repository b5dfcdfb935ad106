/*
 * Declares the authentication settings as private static ConfigurationSetting fields, each named
 * by its @Named key, and exposes the defaults as public constants. setting() builds settings that
 * have a default and global scope; text() builds String settings without a default, and their
 * builders are adjusted further before build(). Being abstract with a private constructor, the
 * class is never instantiated, and the fields are not read within it.
 */
package oracle.dbtools.auth.settings;

import jakarta.inject.Named;

import java.util.concurrent.TimeUnit;

import oracle.dbtools.auth.AuthMessages;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The configuration settings of authentication, with their defaults.
 */
@Provides
public abstract class AuthSettings {

    private AuthSettings() {
    }

    /**
     * Zero skew and zero age; given to JSONWebToken.Builder, zero age means no age limit and zero
     * skew means exact time comparisons.
     */
    public static final TimeDuration DEFAULT_JWT_ALLOWED_SKEW = new TimeDuration(0, TimeUnit.SECONDS);
    public static final TimeDuration DEFAULT_JWT_ALLOWED_AGE = new TimeDuration(0, TimeUnit.SECONDS);
    public static final TimeDuration DEFAULT_JWKS_CONNECTION_TIMEOUT = new TimeDuration(5, TimeUnit.SECONDS);
    public static final TimeDuration DEFAULT_JWKS_READ_TIMEOUT = new TimeDuration(5, TimeUnit.SECONDS);
    public static final TimeDuration DEFAULT_CREDENTIALS_LOCK_TIME = new TimeDuration(10, TimeUnit.MINUTES);
    public static final int DEFAULT_CREDENTIALS_ATTEMPTS = -1;
    public static final int DEFAULT_JWKS_SIZE = 100_000;
    public static final TimeDuration DEFAULT_JWKS_REFRESH_INTERVAL = new TimeDuration(2, TimeUnit.SECONDS);
    /**
     * 3600 seconds is one hour, and CryptoSessions injects the same key, so by default a session
     * lasts 3,600,000 ms.
     */
    public static final TimeDuration DEFAULT_OAUTH_TOKEN_LIFETIME = new TimeDuration(3600, TimeUnit.SECONDS);
    /**
     * Five minutes, separate from the general JWT age default of zero.
     */
    public static final TimeDuration DEFAULT_TOKEN_EXCHANGE_ALLOWED_AGE = new TimeDuration(5, TimeUnit.MINUTES);

    private static ConfigurationSetting.Builder setting(Object defaultValue, String messageId) {
        // The type is the default's runtime class, so an int autoboxes to Integer, true to
        // Boolean, and a TimeDuration stays TimeDuration; a null default would fail in getClass.
        return ConfigurationSetting.setting().type(defaultValue.getClass()).defaultValue(defaultValue)
                .description(AuthMessages.from(messageId)).global(true);
    }

    private static ConfigurationSetting.Builder text(String messageId) {
        // No default and no global flag; callers add type, secure or global before build().
        return ConfigurationSetting.setting().type(String.class).description(AuthMessages.from(messageId));
    }

    /**
     * Typed Integer through its int default.
     */
    @Named("security.credentials.attempts")
    private static final ConfigurationSetting _CREDENTIALS_ATTEMPTS = setting(DEFAULT_CREDENTIALS_ATTEMPTS, "CREDENTIALS_ATTEMPTS").build();

    @Named("security.credentials.lock.time")
    private static final ConfigurationSetting _CREDENTIALS_LOCK_TIME = setting(DEFAULT_CREDENTIALS_LOCK_TIME, "CREDENTIALS_LOCK_TIME").build();

    /**
     * Written out in full but equal to text() plus global(true): a global String setting without a
     * default.
     */
    @Named("security.credentials.file")
    private static final ConfigurationSetting _CREDENTIALS_FILE = ConfigurationSetting.setting().type(String.class)
            .description(AuthMessages.from("CREDENTIALS_FILE")).global(true).build();

    @Named("security.jwt.allowed.skew")
    private static final ConfigurationSetting _JWT_ALLOWED_SKEW = setting(DEFAULT_JWT_ALLOWED_SKEW, "JWT_ALLOWED_SKEW").build();

    @Named("security.jwt.allowed.age")
    private static final ConfigurationSetting _JWT_ALLOWED_AGE = setting(DEFAULT_JWT_ALLOWED_AGE, "JWT_ALLOWED_AGE").build();

    @Named("security.jwks.connection.timeout")
    private static final ConfigurationSetting _JWKS_CONNECTION_TIMEOUT = setting(DEFAULT_JWKS_CONNECTION_TIMEOUT, "JWKS_CONNECTION_TIMEOUT").build();

    @Named("security.jwks.read.timeout")
    private static final ConfigurationSetting _JWKS_READ_TIMEOUT = setting(DEFAULT_JWKS_READ_TIMEOUT, "JWKS_READ_TIMEOUT").build();

    /**
     * Starts from text() but overrides the type to TextSecret and marks the setting secure and
     * global, as with the MAC password below.
     */
    @Named("security.crypto.enc.password")
    private static final ConfigurationSetting _CRYPTO_ENC_PASSWORD = text("CRYPTO_ENC_PASSWORD").type(TextSecret.class).secure(true).global(true).build();

    @Named("security.crypto.mac.password")
    private static final ConfigurationSetting _CRYPTO_MAC_PASSWORD = text("CRYPTO_MAC_PASSWORD").type(TextSecret.class).secure(true).global(true).build();

    /**
     * Plain String without a default and not global.
     */
    @Named("security.jwt.publicKey")
    private static final ConfigurationSetting _JWT_PUBLIC_KEY = text("JWT_PUBLIC_KEY").build();

    /**
     * The JWT profile settings, at the pool level when the mode is pool.
     */
    @Named("security.jwt.profile.enabled")
    private static final ConfigurationSetting _JWT_PROFILE_ENABLED = setting(true, "JWT_PROFILE_ENABLED").global(false).build();

    /**
     * The type is reset to the enum after setting(), and global(false) undoes the helper's global
     * flag, as for the enabled flag above.
     */
    @Named("security.jwt.profile.mode")
    private static final ConfigurationSetting _JWT_PROFILE_MODE = setting(JWTProfileMode.SCHEMA, "JWT_PROFILE_MODE").type(JWTProfileMode.class).global(false).build();

    /**
     * Audience, issuer, JWK URL, role claim name and both prohibited lists are plain Strings
     * without a default or a global flag.
     */
    @Named("security.jwt.profile.audience")
    private static final ConfigurationSetting _JWT_PROFILE_AUDIENCE = text("JWT_PROFILE_AUDIENCE").build();

    @Named("security.jwt.profile.issuer")
    private static final ConfigurationSetting _JWT_PROFILE_ISSUER = text("JWT_PROFILE_ISSUER").build();

    @Named("security.jwt.profile.jwk.url")
    private static final ConfigurationSetting _JWT_PROFILE_JWK_URL = text("JWT_PROFILE_JWK_URL").build();

    @Named("security.jwt.profile.role.claim.name")
    private static final ConfigurationSetting _JWT_PROFILE_ROLE_CLAIM_NAME = text("JWT_PROFILE_ROLE_CLAIM_NAME").build();

    @Named("security.jwt.profile.prohibited.scopes")
    private static final ConfigurationSetting _JWT_PROFILE_PROHIBITED_SCOPES = text("JWT_PROFILE_PROHIBITED_SCOPES").build();

    @Named("security.jwt.profile.prohibited.roles")
    private static final ConfigurationSetting _JWT_PROFILE_PROHIBITED_ROLES = text("JWT_PROFILE_PROHIBITED_ROLES").build();

    /**
     * Typed Integer through its int default.
     */
    @Named("security.jwks.size")
    private static final ConfigurationSetting _JWKS_SIZE = setting(DEFAULT_JWKS_SIZE, "JWKS_SIZE").build();

    @Named("security.jwks.refresh.interval")
    private static final ConfigurationSetting _JWKS_REFRESH_INTERVAL = setting(DEFAULT_JWKS_REFRESH_INTERVAL, "JWKS_REFRESH_INTERVAL").build();

    /**
     * The key CryptoSessions injects its session lifetime from.
     */
    @Named("security.oauth.tokenLifetime")
    private static final ConfigurationSetting _OAUTH_TOKEN_LIFETIME = setting(DEFAULT_OAUTH_TOKEN_LIFETIME, "OAUTH_TOKEN_LIFETIME").build();

    /**
     * Without a value, a refresh token lives 24 times as long as the access token.
     */
    @Named("security.oauth.refreshLifetime")
    private static final ConfigurationSetting _OAUTH_REFRESH_LIFETIME = text("OAUTH_REFRESH_LIFETIME").type(TimeDuration.class).global(true).build();

    /**
     * Five-minute default, typed TimeDuration and global through setting().
     */
    @Named("security.token.exchange.jwt.allowed.age")
    private static final ConfigurationSetting _TOKEN_EXCHANGE_ALLOWED_AGE = setting(DEFAULT_TOKEN_EXCHANGE_ALLOWED_AGE, "TOKEN_EXCHANGE_ALLOWED_AGE").build();
}
