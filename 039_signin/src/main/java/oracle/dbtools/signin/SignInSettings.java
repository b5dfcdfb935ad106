/*
 * Declares the sign in configuration settings as named static fields. The class is abstract with a
 * private constructor, so it is never instantiated.
 */
package oracle.dbtools.signin;

import jakarta.inject.Named;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The settings of sign in: the single sign on redirect, where a sign in may redirect to, and who
 * verifies a token offered for exchange.
 */
@Provides
public abstract class SignInSettings {

	private SignInSettings() {
	}

	/**
	 * The default text is empty; the description is looked up by this key in the sign in message
	 * bundle.
	 */
	private static TranslatableMessage message(String messageId) {
		return new TranslatableMessage(SignInMessages.class, messageId, "");
	}

	/**
	 * Built without a default value, unlike the two settings below.
	 */
	@Named("security.sso.redirect")
	private static final ConfigurationSetting _SSO_REDIRECT = ConfigurationSetting.setting().description(message("SSO_REDIRECT")).build();

	/**
	 * One of origin (any path of the host) and tenant (only paths under the context path).
	 */
	@Named("security.signin.redirectScope")
	private static final ConfigurationSetting _REDIRECT_SCOPE = ConfigurationSetting.setting("origin", message("REDIRECT_SCOPE"));

	/**
	 * Defaults to NONE, under which no token is accepted for exchange.
	 */
	@Named("security.jwt.authenticators")
	private static final ConfigurationSetting _JWT_AUTHENTICATORS = ConfigurationSetting.setting(JWTAuthenticators.class,
			JWTAuthenticators.NONE, message("JWT_AUTHENTICATORS"));
}
