/*
 * Holds what the entry point gathered for one request and publishes it into the request's service
 * scope. The constructor only stores the values. inject registers them and wires one
 * RequestLogSink with a LogPipe over it, so every component that asks for a Log, LogPipe or
 * LogSink writes into the request's log.
 */
package oracle.dbtools.http.entrypoint;

import java.time.Clock;

import javax.servlet.ServletConfig;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.logging.LogPipe;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.http.errors.RequestTracingContext;
import oracle.dbtools.plugin.api.i18n.LocalePreference;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * What the entry point knows about a request before it is dispatched: its tracing context, its
 * log, its locale preference and the servlet it arrived at.
 */
public class EntryPointContext {

	private final Clock clock;
	private final ServletConfig servletConfig;
	private final LocalePreference localePreference;
	private final ExecutionTimers timers;
	private final RequestTracingContext tracingContext;
	private final RequestLogSink requestLogSink;

	public EntryPointContext(Clock clock, ServletConfig servletConfig, LocalePreference localePreference,
			ExecutionTimers timers, RequestTracingContext tracingContext, RequestLogSink requestLogSink) {
		this.clock = clock;
		this.servletConfig = servletConfig;
		this.localePreference = localePreference;
		this.timers = timers;
		this.tracingContext = tracingContext;
		this.requestLogSink = requestLogSink;
	}

	public Clock clock() {
		return clock;
	}

	public ServletConfig servletConfig() {
		return servletConfig;
	}

	public LocalePreference localePreference() {
		return localePreference;
	}

	public ExecutionTimers timers() {
		return timers;
	}

	public RequestTracingContext tracingContext() {
		return tracingContext;
	}

	public RequestLogSink requestLogSink() {
		return requestLogSink;
	}

	/**
	 * Adds the request's own services to its scope: everything logged while serving the request
	 * goes to the request log.
	 */
	public void inject(Services.Builder scope) {
		// A new LogPipe is made on each call; it stamps messages using this context's clock and
		// writes them into the request log.
		LogPipe log = new LogPipe(clock, requestLogSink);
		scope.set(EntryPointContext.class, this);
		// The same sink is registered under its own type and as LogSink, and the pipe under both
		// LogPipe and Log, so all four lookups reach one log.
		scope.set(RequestLogSink.class, requestLogSink);
		scope.set(LogSink.class, requestLogSink);
		scope.set(LogPipe.class, log);
		scope.set(Log.class, log);
		scope.set(RequestTracingContext.class, tracingContext);
		// The ECID comes from the tracing context, so the ECID in scope and the one the tracing
		// context reports are always the same.
		scope.set(ECID.class, tracingContext.ecid());
		scope.set(ExecutionTimers.class, timers);
		scope.set(Clock.class, clock);
		scope.set(ServletConfig.class, servletConfig);
		// When there is no preference, nothing is set, and any existing entry in the scope stays
		// in place.
		if (localePreference != null) {
			scope.set(LocalePreference.class, localePreference);
		}
	}
}
