/*
 * Wraps the rest of the filter chain so that each request ends with either its own response or a
 * rendered error page. When the chain returns normally, a response that still needs a body gets a
 * generated one; otherwise its buffered output is flushed. When the chain throws, a client
 * disconnect is only logged at finest level. Any other error may first become a permanent redirect
 * for a missing trailing slash, and is then logged and rendered. The log sink, log and tracing
 * context come from the request's Services scope, and response headers can switch debug output and
 * GraphQL rendering for each response.
 */
package oracle.dbtools.http.errors;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.logging.JDKLogFormatter;
import oracle.dbtools.common.logging.LogPipe;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.http.entrypoint.RequestLogSink;
import oracle.dbtools.http.filters.FilterChainImpl;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.forwarding.TrailingSlashes;
import oracle.dbtools.http.servlet.HasServletResponse;
import oracle.dbtools.http.servlet.ServletResponseState;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A filter that generates error responses if any errors occur. Errors can be generated while
 * handling the request or while writing the response.
 */

@Priority(
        ring = 0,
        value = Integer.MAX_VALUE - 1
)
@Provides
public class ErrorPageFilter extends HttpFilter {
    private final ErrorResponseFormat responseFormat;
    private final ErrorLogger errorLogger;
    private final Clock clock;
    /**
     * Null unless both the setting and the SystemState are present.
     */
    private final Path externalErrorPath;
    /**
     * Default debug setting, used when a response carries no X-ORDS_DEBUG header.
     */
    private final TracingStatus tracingStatus;
    private final TrailingSlashes trailingSlashes;

    @Inject
    ErrorPageFilter(
            LogPipe log,
            Clock clock,
            @Named("debug.printDebugToScreen") boolean printDebugToScreen,
            @Named("error.responseFormat") ErrorResponseFormat responseFormat,
            @Optional @Named("error.externalPath") String externalErrorPath,
            @Optional SystemState system,
            TrailingSlashes trailingSlashes
    ) {
        // Each filter owns an ErrorLogger over the injected pipe, and its log() is reused for
        // rendering.
        this.errorLogger = new ErrorLogger(log);
        this.clock = clock;
        this.responseFormat = responseFormat;
        this.tracingStatus = TracingStatus.of(printDebugToScreen);
        this.externalErrorPath = externalErrorPath == null || system == null ? null : system.fileSystem().getPath(externalErrorPath);
        this.trailingSlashes = trailingSlashes;
    }

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        Services services = requestScope(request);
        // The duplicate is made before dispatch and is the chain that the trailing-slash check
        // later receives; the cast means the chain must be a FilterChainImpl, or a
        // ClassCastException escapes before any error handling.
        final FilterChain beforeDispatch = ((FilterChainImpl) chain).duplicate();
        final RequestLogSink requestLog = services.acquire(RequestLogSink.class);
        final Log log = services.acquire(Log.class);
        final ResponseFlusher flusher = new ResponseFlusher(log, request);
        RequestTracingContext tracingContext = services.acquire(RequestTracingContext.class);
        final ECID ecid = tracingContext.ecid();
        // Taken before the chain runs and given to the renderer as the request start.
        final Instant now = clock.instant();
        try {
            chain.doFilter(request, response);
            // Read after the chain so that the trace includes the logging done while handling the
            // request.
            String trace = RequestLogSink.trace(requestLog);
            // Only a ServletResponseState that still requires a body is rendered here; every other
            // response is just flushed.
            if (response instanceof ServletResponseState && ((ServletResponseState) response).requiresResponseBody()) {
                final HasServletResponse renderer =
                        ResponseRenderer.builder(errorLogger.log(), now, ecid)
                                .trace(trace)
                                .format(responseFormat)
                                .tracing(tracingStatus(response))
                                .isGraphQLResponse(isGraphQLResponse(response))
                                .externalErrorsFolder(externalErrorPath)
                                .build();
                renderer.service(request, response);
            } else {
                // Flush the buffered response
                flusher.flushBuffer(response);
            }
        } catch (Throwable t) {
            // An EOF-caused failure, or any IOException after the response was committed, counts
            // as the client having gone away; it is logged at finest level and nothing more is
            // written.
            if (causedByEofException(t) || ioErrorInCommitedState(response, t)) {
                log.finest(String.format("ECID %s incomplete: client closed connection", ecid));
            } else {
                // The possibly replaced error is the one that is both logged and rendered.
                t = checkForMissingTrailingSlash(request, beforeDispatch, t);
                final String trace = RequestLogSink.trace(requestLog);
                errorLogger.log(tracingContext, t);
                final HasServletResponse renderer =
                        ResponseRenderer.builder(errorLogger.log(), now, ecid)
                                .trace(trace)
                                .format(responseFormat)
                                .tracing(tracingStatus(response))
                                .isGraphQLResponse(isGraphQLResponse(response))
                                .externalErrorsFolder(externalErrorPath)
                                .error(t)
                                .build();
                renderer.service(request, response);
            }
        }

    }

    /**
     * Formatter that hides every field except the HTTP and timing fields.
     */
    public static final JDKLogFormatter LOG_FORMATTER =
            JDKLogFormatter.builder()
                    .hideAll()
                    .show(JDKLogFormatter.Field.HTTP, JDKLogFormatter.Field.TIMING)
                    .build();

    /**
     * Determine whether to ignore any caught {@link IOException}. Eclipse Jetty uses an
     * {@link org.eclipse.jetty.io.EofException} to indicate that the client has closed the
     * connection while sending a response. Since the connection is closed
     * any attempt at further writing will throw another {@link IOException}. The server should
     * therefore take responsibility for correctly accounting for this expected behavior.
     *
     * @param t A thrown error
     * @return <code>true</code> if the throwable is caused by an EOF exception
     */
    static boolean causedByEofException(Throwable t) {
        // Walks the whole cause chain and compares class names as strings, so no compile-time
        // dependency on the Jetty class is needed; an IOException wrapping an EofException returns
        // true.
        for (; t != null; t = t.getCause()) {
            if (ORG_ECLIPSE_JETTY_IO_EOF_EXCEPTION.equalsIgnoreCase(t.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    static boolean ioErrorInCommitedState(HttpServletResponse response, Throwable e) {
        // Both conditions are required: an IOException raised before commit can still be answered
        // with an error page.
        return response.isCommitted() && e instanceof IOException;
    }

    /**
     * Only a ServletResponseException has a status to check; other errors, and those for which
     * TrailingSlashes returns null, are returned unchanged.
     */
    private Throwable checkForMissingTrailingSlash(HttpServletRequest request,
                                                   FilterChain chain, Throwable t) {
        Throwable error = t;
        if (t instanceof ServletResponseException) {
            int status = ((ServletResponseException) t).statusCode();
            String location = trailingSlashes.checkForMissingTrailingSlash(request, chain, status);
            if (location != null) {
                error = new MovedPermanentlyException(location);
            }
        }
        return error;
    }

    private TracingStatus tracingStatus(HttpServletResponse response) {
        // The X-ORDS_DEBUG response header overrides the configured setting for this response:
        // "true" in any letter case enables debug output, any other value disables it, and its
        // absence keeps the default.
        final String debugHeader = response.getHeader("X-ORDS_DEBUG");
        if (debugHeader == null) {
            return tracingStatus;
        }
        return TracingStatus.of(Boolean.parseBoolean(debugHeader));
    }

    private boolean isGraphQLResponse(HttpServletResponse response) {
        // Boolean.parseBoolean gives false for a missing header as well as for any value other
        // than "true".
        final String graphQLHeader = response.getHeader("X-ORDS_GRAPHL");
        return Boolean.parseBoolean(graphQLHeader);
    }

    public static final String ORG_ECLIPSE_JETTY_IO_EOF_EXCEPTION = "org.eclipse.jetty.io.EofException";
}
