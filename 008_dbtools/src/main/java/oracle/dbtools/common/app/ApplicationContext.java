/*
 * Builds and owns an application-scope service graph and runs every ApplicationLifeCycle provider
 * against it. Callers can pass a ConfigurationContext and a Services.Builder to the public
 * constructor. That constructor binds the configuration location, wallet, the context itself and
 * any existing secrets folder into the builder before building it. The other entry point is
 * using(WebEmbedContext, ...), which first assembles the builder from servlet context attributes,
 * the embedding and DI modules, then stores the result on the servlet context. Startup hooks run
 * once the scope is built, and close() runs their shutdown hooks in reverse before closing the
 * scope.
 */
package oracle.dbtools.common.app;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletContext;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.SensitiveCredentials;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.di.ServiceSet;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.logging.LogPipe;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.uri.ContextPath;
import oracle.dbtools.common.uri.ContextPaths;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.ConfigurationSettings;
import oracle.dbtools.entrypoint.EntryPointSink;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.ords.embed.WebEmbedContext;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.i18n.LocalePreference;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflections;

public class ApplicationContext implements Closeable {

	public static final String APPLICATION_CONTEXT = ApplicationContext.class.getName();
	/**
	* Servlet context attribute holding explicit instances to inject
	*/
	public static final String INJECTABLE_INSTANCES = "application.context.injectable.instances";
	/**
	* Servlet context attribute holding the Class objects of the injectable services
	*/
	public static final String INJECTABLE_SERVICES = "application.context.injectable.services";
	/**
	 * Qualifier under which withConfigurationContext binds the configuration folder for LOCAL and
	 * LEGACY states.
	 */
	static final TypeQualifier<Path> NAMED_CONFIGURATION_FOLDER = TypeQualifier.named(Path.class, NamedDependencies.CONFIGURATION_FOLDER);
	
    private static final String[] _NO_ARGS = new String[0];
    private static final TypeQualifier<ApplicationLifeCycle> APPLICATION_LIFECYCLE = TypeQualifier.provides(ApplicationLifeCycle.class);
    /**
     * Built once at class initialisation from the current SystemState, with System.err and
     * System.out as they are at that moment and no arguments; the web path uses it unless an
     * explicit SystemState is injected.
     */
    private static final SystemState DEFAULT_WEB_SYSTEM_STATE = SystemState.getInstance().modify().err(System.err).out(System.out)
    		.args(_NO_ARGS).build();
	private static final TypeQualifier<URI> NAMED_CONFIGURATION_URI = TypeQualifier.named(URI.class, NamedDependencies.CONFIGURATION_URI);
	private static final TypeQualifier<ConfigurationContext> PROVIDES_CONFIGURATION_CONTEXT = TypeQualifier.provides(ConfigurationContext.class);

	
	public ApplicationContext(ConfigurationContext configurationContext, Services.Builder services) {
		// Arguments are evaluated left to right, so the log is chosen and the global settings are
		// read before withConfigurationContext adds its configuration bindings to the builder.
		this(conf(log(services), configurationContext), withConfigurationContext(configurationContext, services));
	}
	
	/**
	 * Picks the log in order of preference: an explicitly bound Log, then a LogSink provider that
	 * is itself an EntryPointSink, then an EntryPointSink over a bound SystemState, and finally
	 * FallbackLog.
	 */
	private static Log log(Services.Builder services) {
		InstanceProvider<Log> explicit = services.select(Log.class);
		if(explicit.isAvailable()) {
			return explicit.get();
		}
		InstanceProvider<LogSink> sink = services.select(LogSink.class);
		if(sink.isAvailable()) {
			if(sink instanceof EntryPointSink) {
				EntryPointSink logSink = (EntryPointSink) sink;
				return new LogPipe(logSink.context().clock(), logSink);
			}
		}
		InstanceProvider<SystemState> system = services.select(SystemState.class);
		if(system.isAvailable()) {
			EntryPointSink logSink = EntryPointSink.using(system.get());
			return new LogPipe(logSink.context().clock(), logSink);
		}
		return FallbackLog.log();
	}

	private ApplicationContext(SecureConfiguration conf, Services.Builder services) {
		// Chosen again from the builder because Builder.build() reaches this constructor without
		// passing through log().
		Log log = log(services);
		ConfigurationSettings settings = new ConfigurationSettings(log, conf);
		services.set(Locale.class, Locale.getDefault());
		services.set(LocalePreference.class, oracle.dbtools.common.locale.LocalePreference.DEFAULT);
		Services.Builder scope = settings.inject(services);
		SensitiveCredentials.discoverSecretSettings(services);
		// Builds the builder returned by settings.inject rather than the one passed in; the string
		// labels this scope.
		this.services = scope.build("Application Scope");
		// Startup hooks run in the order acquireAll yields them and only after the scope is fully
		// built, so each hook can resolve application-scope services through services().
		Iterable<ApplicationLifeCycle> hasLifeCycles = this.services.acquireAll(APPLICATION_LIFECYCLE, true);
		for(ApplicationLifeCycle hasLifeCycle : hasLifeCycles) {
			hasLifeCycle.startup(this);
		}
	}
	
	@Override
	public void close() throws IOException {
		// Copied into a list because the Iterable can only be walked forward; walking it backwards
		// makes hooks started as A, B, C shut down as C, B, A.
		List<ApplicationLifeCycle> all = new ArrayList<ApplicationLifeCycle>();
		Iterable<ApplicationLifeCycle> hasLifeCycles = services.acquireAll(APPLICATION_LIFECYCLE, true);
		Iterables.add(all, hasLifeCycles);
		for(ListIterator<ApplicationLifeCycle> iter = all.listIterator(all.size());iter.hasPrevious();) {	
			ApplicationLifeCycle hasLifeCycle = iter.previous();
			hasLifeCycle.shutdown(this);;
		}
		// Closed only after every shutdown hook has run, so the hooks can still use its services.
		services.close();
	}

	public Services services() {
		return services;
	}
	
	/**
	 * Return a services graph using the class loader
	 */
	public static Services.Builder using(ClassLoader classLoader) {
		ServiceSet services = ServiceSet.load(classLoader);
		return Services.builder().services(services);
	}
	/**
	 * Create the application context for the embedded web application and
	 * register it as a servlet context attribute
	 * @param embed
	 * @param types
	 * @param modules
	 * @return
	 * @throws IOException
	 */
	public static ApplicationContext using(WebEmbedContext embed, TypeReflections types, Iterable<DependencyInjectionModule> modules) throws IOException {
		// Order matters: defaults (log level INFO, clock, SystemState) go in first, then explicit
		// instances from the servlet attribute, then ContextPath and ServletContext, then each
		// module, so every step is applied on top of the earlier ones.
		ServletContext context = embed.servletContext();
		Services.Builder scope = services(embed, types);
		scope.set(Level.class, Level.INFO);
		// The embedding's clock, as the standalone server binds its system's; explicit instances may replace it.
		scope.set(Clock.class, embed.clock());
		SystemState system = system(embed);
		scope.set(SystemState.class, system);
		//  Providers injection
		Instances explicitInstances = (Instances) context.getAttribute(INJECTABLE_INSTANCES);
		ConfigurationContext injected = null;
		// Without an explicit-instances attribute, an EntryPointSink over the system state injects
		// its own bindings; with one, each entry is copied in, where multi-valued providers add
		// each instance and single-valued ones set theirs.
		if(explicitInstances == null) {
			EntryPointSink.using(system).inject(scope);
		} else {
			for(Map.Entry<TypeQualifier<?>, InstanceProvider<?>> entry : explicitInstances.entries()) {
				TypeQualifier<?> typeQualifier = entry.getKey();
				InstanceProvider<?> provider = entry.getValue();
				if(provider.hasMultiple()) {
					for(Iterator<?> iter = provider.iterator();iter.hasNext();) {
						Object instance = iter.next();
						scope.add((TypeQualifier<Object>) typeQualifier, instance);
					}
				} else {
					Object instance = provider.get();
					scope.set((TypeQualifier<Object>) typeQualifier, instance);
				}
			}
		}
		ContextPath contextPath = ContextPaths.instance().contextPath(context);
		scope.set(ContextPath.class, contextPath);
		
		scope.set(ServletContext.class, context);
		ConfigurationContext conf = injected == null ? configurationContext(embed) : injected;
		// Each module is registered, its types are added, and it then configures the scope itself,
		// in iteration order.
		for(DependencyInjectionModule module : modules) {
			scope.add(DependencyInjectionModule.class, module);
			scope.add(module.types());
			module.configureApplicationScope(scope);
		}
		// Goes through the public constructor, so the configuration location, wallet and secrets
		// folder are bound here too; the result is published as a servlet context attribute under
		// the class name.
		ApplicationContext app = new ApplicationContext(conf, scope);
		context.setAttribute(APPLICATION_CONTEXT, app);
		return app;
	}

	private static Services.Builder services(WebEmbedContext webapp, TypeReflections types) {
		ServletContext context = webapp.servletContext();
		Iterable<Class<?>> explicitServices = (Iterable<Class<?>>) context.getAttribute(INJECTABLE_SERVICES);
		// An INJECTABLE_SERVICES attribute wins; otherwise a non-empty TypeReflections is used,
		// and with null or empty types the services are loaded from the servlet context's class
		// loader.
		Services.Builder scope = explicitServices == null 
				? NullOrEmpty.nullOrEmpty(types) ? using(context.getClassLoader()) : Services.builder().add(types) 
				: using(explicitServices);
		return scope;
	}
	
	private static SecureConfiguration conf(Log log, ConfigurationContext configurationContext) {
		try {
			return configurationContext.globalSettings();
		} catch(IOException e) {
			// A failure to read global settings is fatal for REMOTE and OCI and is thrown as
			// IllegalStateException; for LEGACY, LOCAL and any other state it is logged as severe
			// and the application starts with an empty configuration.
			switch(configurationContext.state()) {
			case REMOTE:
				throw new IllegalStateException(e);
			case OCI:
				throw new IllegalStateException(e);
			case LEGACY:
			case LOCAL:
			default:
				log.severe(e);
				return ConfigurationMap.empty();
			}
		}
	}
	
	private static ConfigurationContext configurationContext(WebEmbedContext embed) throws IOException {
		Wallet wallet = null;
		// An explicitly injected ConfigurationContext is returned as is; otherwise one is built
		// from the servlet context and the embedding properties, with the injected Wallet if there
		// is one and null otherwise.
		Instances explicitInstances = (Instances) embed.servletContext().getAttribute(INJECTABLE_INSTANCES);
		if(explicitInstances != null) {
			InstanceProvider<ConfigurationContext> existing = explicitInstances.select(ConfigurationContext.class);
			if(existing.isAvailable()) {
				return existing.get();
			}
			
			wallet = explicitInstances.select(Wallet.class).getOrNull();
		}
		
		ConfigurationContext conf = ConfigurationContext.builder()
				  .wallet(wallet)
				  .using(embed.servletContext(), embed.getProperties())
				  .build();
		return conf;
	}

	private static void injectSecrets(ConfigurationContext configurationContext, Services.Builder services) {
		try {
			String secrets = configurationContext.globalSettings().get("secrets-folder");
			if(secrets != null) {
				// Resolved on the configuration folder's file system and bound under the same name
				// only if that path exists.
				Path secretsPath = configurationContext.folder().getFileSystem().getPath(secrets);
				if(Files.exists(secretsPath)) {
					services.set(TypeQualifier.named(Path.class, "secrets-folder"), secretsPath);
				}
			}
		} catch (IOException e) {
			// An IOException while reading the settings is logged at fine and leaves the secrets
			// folder unbound.
			configurationContext.log().fine(e);
		}
	}
	
	private static SystemState system(WebEmbedContext embed) {
		ServletContext context = embed.servletContext();
		Instances explicitInstances = (Instances) context.getAttribute(INJECTABLE_INSTANCES);
		SystemState system = DEFAULT_WEB_SYSTEM_STATE;
		if(explicitInstances != null) {
			InstanceProvider<SystemState> instance = explicitInstances.select(SystemState.class);
			if(instance.isAvailable()) {
				// An injected SystemState is kept but copied with its arguments replaced by an
				// empty array, so the web scope never sees command-line arguments.
				system = instance.get().modify().args(_NO_ARGS).build();
			}
		}
		return system;
	}

/**
 * The built application scope; close() closes it.
 */
private final Services services;

	private static Services.Builder using(Iterable<Class<?>> services) {
		ServiceSet serviceSet = ServiceSet.types(services);
		return Services.builder().services(serviceSet);
	}

	private static Services.Builder withConfigurationContext(ConfigurationContext configurationContext, Services.Builder services) {
		// If either argument is null, the builder is returned untouched.
		if(configurationContext != null && services != null) {
		
			// REMOTE binds the configuration URI under conf-uri, LEGACY and LOCAL bind the folder
			// under conf-folder, and any other state, such as OCI, binds neither; the wallet is
			// bound only when non-null.
			switch(configurationContext.state()) {
			case REMOTE: 
				URI configurationURI = configurationContext.uri();
				services.set(NAMED_CONFIGURATION_URI, configurationURI);
				break;
			case LEGACY:
			case LOCAL:
				Path configurationFolder = configurationContext.folder();
				services.set(NAMED_CONFIGURATION_FOLDER, configurationFolder);
				break;
			default:
				break;
			}
			Wallet wallet = configurationContext.wallet();
			if(wallet != null) {
				services.set(Wallet.class, wallet);
			}
			services.set(ConfigurationContext.class, configurationContext);
			injectSecrets(configurationContext, services);
		}
		return services;
	}

	
	/**
	 * Builds a context straight from a SecureConfiguration and skips withConfigurationContext, so
	 * no configuration location, wallet or secrets-folder bindings are added unless the given
	 * builder already holds them.
	 */
	public static class Builder {
		private SecureConfiguration conf;
		private Services.Builder services;

		public ApplicationContext build() {
			return new ApplicationContext(conf, services);
		}

		public Builder conf(SecureConfiguration conf) {
			this.conf = conf;
			return this;
		}
		
		public Builder services(Services.Builder services) {
			this.services = services;
			return this;
		}
		
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ApplicationContext [services=");
		builder.append(services);
		builder.append("]");
		return builder.toString();
	}
}
