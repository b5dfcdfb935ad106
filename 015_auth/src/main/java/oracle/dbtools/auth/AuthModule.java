/*
 * Declares the auth module to dependency injection. It is itself provided, named
 * oracle.dbtools.auth, requires CommonModule, and contributes a fixed list of types.
 */
package oracle.dbtools.auth;

import jakarta.inject.Named;

import oracle.dbtools.auth.adwc.ADWCTokenAuthenticator;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.container.ContainerAuthenticators;
import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.crypto.CryptoMessages;
import oracle.dbtools.auth.crypto.FallbackCryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.file.FileAuthenticator;
import oracle.dbtools.auth.privileges.PrivilegeSetsProvider;
import oracle.dbtools.auth.privileges.builtin.BuiltInPrivilegesProvider;
import oracle.dbtools.auth.settings.AuthSettings;
import oracle.dbtools.common.CommonModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Registers the authentication services: the authenticators, the principal factories, the
 * built-in privileges and the authentication settings.
 */
@Provides
@Named(AuthModule.NAME)
public class AuthModule implements DependencyInjectionModule {

    public static final String NAME = "oracle.dbtools.auth";

    @Override
    public ModuleDependencies dependencies() {
        return DependencyInjectionModule.requires(CommonModule.class);
    }

    @Override
    public TypeReflections types() {
        // The types handed to dependency injection, in alphabetical order; a type absent from this
        // list is not registered by this module, so a new authenticator or provider has to be
        // added here.
        return DependencyInjectionModule.types(
                ADWCTokenAuthenticator.class,
                Authenticators.class,
                AuthSettings.class,
                BuiltInPrivilegesProvider.class,
                Challenges.class,
                ContainerAuthenticators.class,
                CryptoKeys.class,
                CryptoMessages.class,
                FallbackCryptoKeys.class,
                FileAuthenticator.class,
                IdentityDomain.class,
                PARBasedPrincipalsProvider.class,
                PrivilegeSetsProvider.class,
                RoleBasedPrincipalsProvider.class,
                ScopeBasedPrincipalsProvider.class);
    }
}
