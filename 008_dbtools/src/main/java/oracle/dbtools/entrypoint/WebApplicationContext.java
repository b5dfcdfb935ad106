/*
 * Starts and stops the application inside a servlet container. Builder collects
 * dependency-injection modules and types. The constructor creates an ApplicationContext over the
 * web state, runs startup on each WebApplicationLifeCycle provider, and logs product, version,
 * server and Java details at INFO. close finds the ApplicationContext stored as a servlet-context
 * attribute, runs shutdown on each lifecycle and closes the context. Both paths report failures
 * through log(ctx), which falls back through several sources.
 */
package oracle.dbtools.entrypoint;

import java.io.IOException;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.servlet.ServletContext;

import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.logging.LogPipe;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.timing.Clocks;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.ords.embed.WebEmbedContext;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflections;

public class WebApplicationContext implements AutoCloseable
{
	private final ApplicationContext    app;
	private final WebEmbedContext       webapp;
	private static final String JAVA_VM_NAME = "java.vm.name";
	private static final String JAVA_RUNTIME_VERSION = "java.runtime.version";
	private static final String JAVA_VM_VENDOR = "java.vendor.version";
	private static final String JAVA_VM_INFO = "java.vm.info";




	public static Builder using(WebApplicationState  webapp)
	{
		return new Builder(webapp);
	} // using


	private WebApplicationContext(WebApplicationState          webapp,
	                              TypeReflections              types,
	                              Iterable<DependencyInjectionModule>  modules)
	{
		this.webapp = webapp;

		ServletContext         ctx     = webapp.servletContext();
		// Resolved before the application exists, so failures while creating it are reported
		// through the fallback chain in log(ctx).
		Log                    log     = log(ctx);

		try
		{
			ApplicationContext app = ApplicationContext.using(webapp, types, modules);
			this.app = app;

			// Unlike log, this Log comes from the newly created application's own services.
			Log appLog = app.services().acquire(Log.class);
			// look for any implementers of
			// WebApplicationLifecycle
			// in order to ensure that any bootstrap gets done
			Iterable<WebApplicationLifeCycle> webAppLifeCycles = app.services().acquireAll(TypeQualifier.provides(WebApplicationLifeCycle.class), true);

			// Every lifecycle runs startup before the banner is logged; an exception from any of
			// them stops startup and goes to the catch blocks below.
			for (WebApplicationLifeCycle webAppLifeCycle:webAppLifeCycles) {
				webAppLifeCycle.startup(ctx);
			}
			String serverInfo = ctx.getServerInfo();

			StringBuilder       msg         = new StringBuilder();
			String              productName = Version.INSTANCE.getProductName();
			// Takes the form "<vm name> <vendor version> (build <runtime version> <vm info>)".
			// Only a missing vendor version becomes an empty string; any other missing property
			// appears as "null" through string concatenation.
			String              javaInfo =  System.getProperty(JAVA_VM_NAME) + " " //$NON-NLS-1$
						+ Optional.ofNullable(System.getProperty(JAVA_VM_VENDOR)).orElse("") + " (build " //$NON-NLS-1$ //$NON-NLS-2$
						+ System.getProperty(JAVA_RUNTIME_VERSION) + " " + System.getProperty(JAVA_VM_INFO) +

						")" //$NON-NLS-1$
		    ;

			msg.append(productName);
			msg.append(" initialized\n"); //$NON-NLS-1$
			msg.append(productName);
			msg.append(" version : ");
			msg.append(Version.INSTANCE.getVersion());
			msg.append("\n");
			msg.append(productName);
			msg.append(" server info: ");
			msg.append(serverInfo);
			msg.append("\n");
			msg.append(productName);
			msg.append(" java info: ");
			msg.append(javaInfo);
			msg.append("\n");
			if(appLog.isLoggable(Log.INFO))
				appLog.info(msg.toString());
		} // try
		catch (RuntimeException e)
		{
			log.severe(e);
			// The original runtime exception is rethrown after logging.
			throw e;
		} // catch
		catch (IOException e) {
			log.severe(e);
			// A checked IOException from the calls above is logged and wrapped, so the constructor
			// declares no checked exceptions.
			throw new IllegalStateException(e);
		}
	} // WebApplicationContext


	public ApplicationContext app()
	{
		return app;
	} // app

	public void close()
	{
		ServletContext           ctx    = webapp.servletContext();
		Log                      log    = log(ctx);

		try
		{
			// Reads the application context from the servlet attribute, not from the app field.
			ApplicationContext app = (ApplicationContext) ctx.getAttribute(ApplicationContext.APPLICATION_CONTEXT);

			// look for any implementers of
			// WebApplicationLifecycle
			// so that each one gets shut down
			Iterable<WebApplicationLifeCycle> webAppLifeCycles = app.services().acquireAll(TypeQualifier.provides(WebApplicationLifeCycle.class), true);

			for (WebApplicationLifeCycle webAppLifeCycle:webAppLifeCycles) {
				webAppLifeCycle.shutdown(ctx);
			}

			// Closed only after every lifecycle's shutdown has returned; an exception from any
			// shutdown skips this close and is rethrown.
			Closeables.close(app);
		} // try
		catch (RuntimeException e)
		{
			// Failures at shutdown are logged as warnings, not as severe, before being rethrown.
			log.warning(e);
			throw e;
		} // catch
	} // close

	/**
	 * Resolution order: the application context attribute's Log; then a Log from the
	 * injectable-instances attribute; then a LogPipe over an injectable LogSink, timed by an
	 * injectable Clock or the default clock; and finally FallbackLog.
	 */
	private Log log(ServletContext ctx) {
		ApplicationContext app = (ApplicationContext) ctx.getAttribute(ApplicationContext.APPLICATION_CONTEXT);
		if (app == null) {
			Instances injectables = (Instances)ctx.getAttribute("application.context.injectable.instances");
			if (injectables != null) {
				InstanceProvider<Log> log = injectables.select(Log.class);
				if (log.isAvailable()) {
					return log.get();
				}
				Clock                 clock = select(ctx, Clock.class, Clocks.defaultClock());
				InstanceProvider<LogSink> sink = injectables.select(LogSink.class);
				if (sink.isAvailable()) {
					return new LogPipe(clock, sink.get());
				}
			}
			return FallbackLog.log();
		}
		return app.services().acquire(Log.class);
	}

	/**
	 * Reads the injectable-instances attribute without a null check; its only caller, log(ctx),
	 * checks that attribute for null first.
	 */
	private <T> T select(ServletContext ctx, Class<T> type, T defaultValue) {
		Instances injectables = (Instances)ctx.getAttribute("application.context.injectable.instances");
		InstanceProvider<T> p = injectables.select(type);
		return p.isAvailable() ? p.get() : defaultValue;
	}


	public static class Builder
	{
		private final WebApplicationState                    webapp;
		private final List<DependencyInjectionModule>              modules;
		private final TypeReflections.Builder                types;


		public Builder(WebApplicationState  webapp)
		{
			this.webapp  = webapp;
			this.modules = new ArrayList<>();
			this.types   = TypeReflections.builder();
		} // Builder


		public Builder addModule(DependencyInjectionModule module)
		{
			// Modules are kept in insertion order, and duplicates are not removed.
			modules.add(module);

			return this;
		} // addModule


		public Builder addModules(Iterable<DependencyInjectionModule> modules)
		{
			modules.forEach(this::addModule);

			return this;
		} // addModules


		public Builder addTypes(Class<?>...  types)
		{
			this.types.add(types);

			return this;
		} // addTypes


		public Builder addTypes(TypeReflections types)
		{
			this.types.add(types);

			return this;
		} // addTypes


		public WebApplicationContext build()
		{
			// The type set is fixed here, and each build() call creates a new context that runs
			// every lifecycle's startup again.
			return new WebApplicationContext(webapp, types.build(), modules);
		} // build


	} // Builder


} // WebApplicationContext
