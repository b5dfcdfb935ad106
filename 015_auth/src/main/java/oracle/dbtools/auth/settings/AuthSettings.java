package oracle.dbtools.auth.settings;

import jakarta.inject.Named;

import java.util.concurrent.TimeUnit;

import oracle.dbtools.auth.AuthMessages;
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

    public static final TimeDuration DEFAULT_JWT_ALLOWED_SKEW = new TimeDuration(0, TimeUnit.SECONDS);
    public static final TimeDuration DEFAULT_JWT_ALLOWED_AGE = new TimeDuration(0, TimeUnit.SECONDS);
    public static final TimeDuration DEFAULT_JWKS_CONNECTION_TIMEOUT = new TimeDuration(5, TimeUnit.SECONDS);
    public static final TimeDuration DEFAULT_JWKS_READ_TIMEOUT = new TimeDuration(5, TimeUnit.SECONDS);
    public static final TimeDuration DEFAULT_CREDENTIALS_LOCK_TIME = new TimeDuration(10, TimeUnit.MINUTES);
    public static final int DEFAULT_CREDENTIALS_ATTEMPTS = -1;

    private static ConfigurationSetting.Builder setting(Object defaultValue, String messageId) {
        return ConfigurationSetting.setting().type(defaultValue.getClass()).defaultValue(defaultValue)
                .description(AuthMessages.from(messageId)).global(true);
    }

    @Named("security.credentials.attempts")
    private static final ConfigurationSetting _CREDENTIALS_ATTEMPTS = setting(DEFAULT_CREDENTIALS_ATTEMPTS, "CREDENTIALS_ATTEMPTS").build();

    @Named("security.credentials.lock.time")
    private static final ConfigurationSetting _CREDENTIALS_LOCK_TIME = setting(DEFAULT_CREDENTIALS_LOCK_TIME, "CREDENTIALS_LOCK_TIME").build();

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

    @Named("security.jwt.publicKey")
    private static final ConfigurationSetting _JWT_PUBLIC_KEY = ConfigurationSetting.setting().type(String.class)
            .description(AuthMessages.from("JWT_PUBLIC_KEY")).build();
}
