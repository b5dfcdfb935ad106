/*
 * Declares the named dependency-injection module for sign-in. It requires five other modules to be
 * present and registers the concrete sign-in classes for injection.
 */
package oracle.dbtools.signin;

import jakarta.inject.Named;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.entrypoint.EntryPointModule;
import oracle.dbtools.http.HttpModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.rest.RESTfulServicesModule;

@Provides
@Named(SignInModule.NAME)
public class SignInModule implements DependencyInjectionModule {

    public static final String NAME = "oracle.dbtools.signin";
    
    @Override
    public ModuleDependencies dependencies() {
        // These are the modules that must be available before the classes registered here can be
        // wired.
        return DependencyInjectionModule.requires(CommonModule.class, ConfModule.class, HttpModule.class, RESTfulServicesModule.class, EntryPointModule.class);
    }
    
    @Override
    public TypeReflections types() {
    // Only list concrete classes
        return DependencyInjectionModule.types(
                AccessTokenPayloads.class,
                GenerateAccessToken.class,
                SDWLandingServlet.class,
                BaaSLandingServlet.class,
                SignedOutForm.class,
                SignInCheck.class,
                SignInFlow.class,
                SignInForm.class,
                SignInSessionAuthenticator.class,
                SignInSettings.class,
                SignInTokenEndpoint.class
        );
    }
}
