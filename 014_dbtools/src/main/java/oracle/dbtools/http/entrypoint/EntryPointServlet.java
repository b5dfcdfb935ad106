/*
 * Serves each incoming HTTP request. It first builds a per-request context holding an ECID,
 * tracing data, a request log sink and a locale preference, then starts a timer and an
 * OpenTelemetry span. It validates and normalizes the request and hands it to the EntryPoint
 * acquired from the application's Services. A Throwable raised while validating or dispatching is
 * remapped to a BadRequestException where recognized, logged through ErrorLogger and rendered by
 * ResponseRenderer. The span and timer are closed in a finally block on every path, and failures
 * that escape the error handling are recorded on the span and rethrown. The ApplicationContext
 * with its Services must already be stored in the ServletContext.
 */
package oracle.dbtools.http.entrypoint;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanBuilder;
import io.opentelemetry.context.Scope;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.common.logging.LogPipe;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.logging.RequestLogContext;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.timing.TimingPoints;
import oracle.dbtools.common.tracing.OrdsTracer;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.entrypoint.WebApplicationRequestDispatcher;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.ecid.ECIDs;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.ErrorLogger;
import oracle.dbtools.http.errors.ErrorResponseFormat;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.RequestTracingContext;
import oracle.dbtools.http.errors.ResponseRenderer;
import oracle.dbtools.http.errors.TracingStatus;
import oracle.dbtools.http.servlet.HasServletResponse;
import oracle.dbtools.http.servlet.HttpResponses;
import oracle.dbtools.http.servlet.NormalizedHttpServletRequest;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.LocalePreference;

/**
 * Entry point servlet to dispatch requests for processing.
 */
@Provides
public class EntryPointServlet implements WebApplicationRequestDispatcher {
    /**
     * Logging pipe handed to ErrorLogger and ResponseRenderer when a request fails.
     */
    private final LogPipe log;
    /**
     * Level given to each RequestLogSink, deciding which request log records are printed eagerly.
     */
    private final Level level;
    /**
     * Underlying sink wrapped by each per-request RequestLogSink.
     */
    private final LogSink sink;
    private final ExecutionTimers timers;
    /**
     * Supplies the request start timestamp reported in error responses and is also passed into
     * each EntryPointContext.
     */
    private final Clock clock;

    private final LocalePreferences localePreferences;

    /**
     * Looks up an ECID supplied with the incoming request, if there is one.
     */
    private final ECIDs ecids;

    private final ErrorResponseFormat errorResponseFormat;

    /**
     * Folder for external error pages; null when the setting or the SystemState is absent.
     */
    private final Path externalErrorPath;
    private final RequestURIValidator uriValidator;


    /**
     * Debug-output setting for error responses, fixed from configuration at construction.
     */
    private final TracingStatus tracingStatus;

    @Inject
    EntryPointServlet(
            LogPipe log,
            LogSink sink,
            Level level,
            Clock clock,
            ExecutionTimers timers,
            ECIDs ecids,
            LocalePreferences localePreferences,
            @Named("debug.printDebugToScreen") boolean printDebugToScreen,
            @Named("error.responseFormat") ErrorResponseFormat errorResponseFormat,
            @Optional @Named("error.externalPath") String externalErrorPath,
            @Optional SystemState system
    ) {
        this.log = log;
        this.sink = sink;
        this.level = level;
        this.clock = clock;
        this.timers = timers;
        this.ecids = ecids;
        this.localePreferences = localePreferences;
        this.tracingStatus = TracingStatus.of(printDebugToScreen);
        this.errorResponseFormat = errorResponseFormat;
        // The configured path is resolved on the SystemState file system, so both the setting and
        // the SystemState must be present; otherwise the field is null and no external folder is
        // used.
        this.externalErrorPath = externalErrorPath == null || system == null ? null : system.fileSystem().getPath(externalErrorPath);
        this.uriValidator = new RequestURIValidator();
    }

    public void service(ServletConfig servletConfig, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Taken before any other work so that error responses measure time from the very start of
        // the request.
        final Instant requestStartTimestamp = clock.instant();

        // The context is built before the timer and the span because both read from it.
        EntryPointContext context = entryPointContext(servletConfig, request);
        ExecutionTiming timer = context.timers().timer(TimingPoints.request(request)).start();
        // Started outside the try so that the finally block can always end it.
        Span span = requestSpan(context, request);

        // Making the span current and opening the log context ties log records and child spans
        // made during dispatch to this request; both are closed when the block exits.
        try (Scope scope = span.makeCurrent();
                RequestLogContext ctx = RequestLogContext.open();
             ) {
            // Tags the log context with the same ECID that is put on the span and on the request
            // attribute.
            ctx.setECID(context.tracingContext().ecid().toString());
            // The default encoding is applied only when the client declared none, so a declared
            // charset is never replaced; this must happen before anything reads parameters or the
            // body.
            if (request.getCharacterEncoding() == null) {
                request.setCharacterEncoding(Text.defaultEncoding());
            }
            try {
                // validate and decode URI
                final UriRequest uri = UriRequest.uriRequest(request);
                // The decoded URI is stored for collaborators before validation; if validation
                // throws an IllegalURIException, the catch below turns it into a
                // BadRequestException that targets "url".
                request.setAttribute(UriRequest.URI_REQUEST_ATTRIBUTE, uri);
                uriValidator.validate(uri.uri());

                HttpServletRequest normalizedRequest = new NormalizedHttpServletRequest(request);

                // Throws IllegalStateException when the ApplicationContext or its Services is
                // missing; that is caught below and rendered like any other failure.
                final Services applicationScope = applicationScope(servletConfig);

                // inject a services instance for each request
                final ServletRequests requests = ServletRequests.getInstance();

                // contractualize the servlet request
                HttpServletRequest withServicesScope = requests.services(normalizedRequest, applicationScope);

                // Normalization receives the request already bound to its services scope, so it
                // has to follow the scoping step.
                HttpServletResponse normalizedResponse = normalize(applicationScope, withServicesScope, response);

                final EntryPoint entryPoint = (EntryPoint) applicationScope.acquire(EntryPoint.class);
                entryPoint.service(context, withServicesScope, normalizedResponse);
            } catch (Throwable t) {
                // Only URI and Content-Type failures are remapped, each getting a translated
                // reason that names the offending part; every other Throwable keeps its own type
                // for logging and rendering.
                if (t instanceof URIs.IllegalURIException) {
                    t = new BadRequestException(t, Reason.reason("url", new TranslatableMessage(HttpMessages.class, "IllegalCharacters", "")));
                }
                if (t instanceof ContentType.IllegalContentTypeException) {
                    t = new BadRequestException(t, Reason.reason("Content-Type", new TranslatableMessage(HttpMessages.class, "IllegalContentType", "")));
                }
                // The error is logged before rendering, so it is recorded even if writing the
                // error response fails.
                ErrorLogger errors = new ErrorLogger(log);
                errors.log(context.tracingContext(), t);
                // The renderer writes to the original request and response, since the failure may
                // have come before the normalized ones were created.
                final HasServletResponse renderer =
                        ResponseRenderer.builder(log, requestStartTimestamp, context.tracingContext().ecid())
                                .format(errorResponseFormat)
                                .tracing(tracingStatus)
                                .externalErrorsFolder(externalErrorPath)
                                .error(t)
                                .build();
                renderer.service(request, response);
            }
        } catch (Throwable t) {
            // Reached for failures outside the inner handler, such as an error while rendering the
            // error response or setting the encoding; they are recorded on the span and propagate
            // to the container.
            OrdsTracer.recordSpanError(span, t);
            throw t;
        } finally {
            // Runs on every path, including rethrown errors, so no span or timer is left open.
            span.end();
            timer.stop();
        }
    }

    /**
     * The root span carries the request URI and the ECID; the tenant id is added only when the
     * tracing context has one.
     */
    private Span requestSpan(EntryPointContext context, HttpServletRequest request) {
        RequestTracingContext tracingCtx = context.tracingContext();

        SpanBuilder spanBuilder = OrdsTracer.tracer().spanBuilder("request")
            .setAttribute("ords.request-uri", request.getRequestURI())
            .setAttribute("ords.ecid", tracingCtx.ecid().toString());

        if (tracingCtx.tenant().isPresent()) {
            spanBuilder.setAttribute("ords.tenantid", tracingCtx.tenant().get().toString());
        }

        return spanBuilder.startSpan();
    }

    /**
     * Get the root {@link Services} instance, or else throw an exception
     */
    private Services applicationScope(ServletConfig servletConfig) {
        // The ApplicationContext must be stored under APPLICATION_CONTEXT; a missing context or
        // missing services both end in an IllegalStateException with no message.
        final ServletContext servletContext = servletConfig.getServletContext();
        final ApplicationContext app =
                (ApplicationContext) servletContext.getAttribute(ApplicationContext.APPLICATION_CONTEXT);
        if (app == null) {
            throw new IllegalStateException();
        }
        final Services applicationScope = app.services();
        if (applicationScope == null) {
            throw new IllegalStateException();
        }
        return applicationScope;
    }

    /**
     * The ECID is settled first because the tracing context and the request log sink are both
     * built from it; an ECID found on the request is reused, and otherwise a random one is made.
     */
    private EntryPointContext entryPointContext(ServletConfig servletConfig, HttpServletRequest request) {

        // obtain the optional external ECID
        java.util.Optional<ECID> existingEcid = ecids.external(request);

        // create a new likely unique ECID or else reuse the existing one
        ECID ecid = existingEcid.isPresent() ? existingEcid.get() : ECID.random();

        // store the ECID in the request so that collaborators can access it easily
        request.setAttribute("oracle.dbtools.http.ecid", ecid);

        // collect tenant and host for use in various error and logging formats
        RequestTracingContext tracingContext = RequestTracingContext.from(request, ecid);

        // create a request log sink to print all request logging
        // lazily for errors, eagerly for log level
        RequestLogSink requestLogSink = new RequestLogSink(request, ecid, level, sink);

        // determine locale preference from request
        LocalePreference localePreference = localePreferences.preference(request);

        // Clock and timers are the shared instances; the tracing context, log sink and locale
        // preference belong to this request alone.
        return new EntryPointContext(clock, servletConfig, localePreference, timers, tracingContext, requestLogSink);
    }

    /**
     * Normalize HTTP response flow control
     */
    private HttpServletResponse normalize(Services applicationScope, HttpServletRequest request, HttpServletResponse response) {
        // HttpResponses is acquired from the application scope on each call and does the actual
        // normalization.
        final HttpResponses responses = (HttpResponses) applicationScope.acquire(HttpResponses.class);
        HttpServletResponse normalized = responses.normalize(request, response);
        return normalized;
    }

}
