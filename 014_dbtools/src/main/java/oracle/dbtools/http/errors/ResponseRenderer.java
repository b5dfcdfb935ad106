/*
 * Turns an error, or a bare status already set on a servlet response, into a finished error
 * response. A Builder collects the log, timestamp, request id, format, tracing flag and optional
 * error, and build() maps any Throwable to a ServletResponseException once. service() resets the
 * uncommitted response, restores the headers it chose to keep, lets the error write its own body
 * if it does, and otherwise picks an HTML, JSON or GraphQL renderer from the negotiated format.
 * The inner renderers read the enclosing instance's fields to fill templates or a problem JSON
 * object. When the response is already committed, an error is logged and rethrown as a
 * ServletException.
 */
package oracle.dbtools.http.errors;

import static java.util.Collections.emptyMap;
import static java.util.Objects.requireNonNull;
import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonWriter;
import jakarta.json.JsonWriterFactory;
import jakarta.json.stream.JsonGenerator;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.errors.Problem;
import oracle.dbtools.common.errors.Reason;
import oracle.dbtools.common.headers.HttpHeaderValue;
import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.http.HttpErrorCodes;
import oracle.dbtools.common.identifiers.RequestIdentifier;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.locale.LocalePreference;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.http.CustomHttpHeader;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.servlet.HasServletResponse;
import oracle.dbtools.http.servlet.ServletResponseState;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.errors.ProductErrorMessage;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Every field is final and set once in the constructor, then read by service() and by the inner
 * renderer classes.
 */
public class ResponseRenderer implements HasServletResponse {

	/**
	 * Null when no error was given; the status already on the response then decides what is
	 * rendered.
	 */
	private final ServletResponseException error;

	/**
	 * Left null unless the builder sets it; handed to ExternalErrorPages each time an HTML
	 * renderer is created.
	 */
	private final Path externalErrorsFolder;

	/**
	 * The Builder defaults this to AUTO; service() resolves it per request through
	 * choose(request).
	 */
	private final ErrorResponseFormat format;

	private final boolean isPlsqlGatewayCall;

	private final boolean isGraphQLResponse;

	private final Log log;

	private final RequestIdentifier requestId;

	private final Instant timestamp;

	/**
	 * Diagnostic log text, written to the HTML debug section or the JSON diagnosticTrace only when
	 * tracing is ENABLED.
	 */
	private final CharSequence trace;

	/**
	 * The Builder defaults this to DISABLED, so no trace or stack trace is rendered unless a
	 * caller enables it.
	 */
	private final TracingStatus tracing;

	private ResponseRenderer(final Log log, final ErrorResponseFormat format, final boolean isPlsqlGatewayCall,
			final TracingStatus tracing, final Path externalErrorsFolder, final Instant timestamp,
			final RequestIdentifier requestId, final CharSequence trace, final Throwable error,
			final boolean isGraphQLResponse) {
		super();
		this.log = log;
		this.format = format;
		this.isPlsqlGatewayCall = isPlsqlGatewayCall;
		this.tracing = tracing;
		this.externalErrorsFolder = externalErrorsFolder;
		this.timestamp = timestamp;
		this.requestId = requestId;
		this.trace = trace;
		this.isGraphQLResponse = isGraphQLResponse;

		// The Throwable is mapped once here, so service() and the renderers work with a
		// ServletResponseException; a null error stays null.
		this.error = error == null ? null : ERROR_MAPPER.mapError(error);
	}

	/**
	 * Starts a new Builder seeded with this renderer's log, timestamp, request id, format, gateway
	 * flag, trace, tracing and already-mapped error.
	 */
	public Builder modify() {
		return new Builder(log, timestamp, requestId).format(format).isPlsqlGatewayCall(isPlsqlGatewayCall)
				.trace(trace).tracing(tracing).error(error);
	}

	@Override
	public boolean service(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
		final HttpServletRequest request = (HttpServletRequest) req;
		final HttpServletResponse response = (HttpServletResponse) resp;
		// The flusher both flushes the finished buffer and handles any IOException raised while
		// writing.
		final ResponseFlusher flusher = new ResponseFlusher(log, request);

		// Only an uncommitted response can be reset and rewritten; a committed one skips to the
		// logging below.
		if (!response.isCommitted()) {
			try {

				// Preserve any headers that were set prior to the error.
				EntityHeaders existingHeaders = preserveHeaders(response);

				// Resets the buffer and the status code; without an error, the status set before is
				// the one rendered.
				final int statusSet = response.getStatus();
				response.reset();
				// Example: a handler set 404 with no error, so getStatus returns 404, reset()
				// drops it, and it is set back so a 404 page renders. With an error the status is
				// not restored here.
				if (error == null) {
					response.setStatus(statusSet);
				}

				// Restores all previous headers with values from the existingHeaders
				Iterator<? extends Map.Entry<? extends CharSequence, String>> iterator = existingHeaders.entries().iterator();
				// addHeader keeps several values for one name as separate entries, matching how
				// preserveHeaders collected them.
				while (iterator.hasNext()) {
					Map.Entry<? extends CharSequence, String> entry = iterator.next();
					String header = entry.getKey().toString();
					String value = entry.getValue();
					response.addHeader(header, value);
				}

				// Handle the condition where the call to error.service() can set the response
				// to redirect to another page for example
				boolean hasBody = error == null ? false : error.service(request, response);
				// True means the error wrote its own body, so that body is flushed and none of the
				// renderers run.
				if (hasBody) {
					// non redirect response
					flusher.flushBuffer(response);
					return true;
				}

                String method = request.getMethod();
                // HEAD and OPTIONS get a zero-length body and return false without a flush.
                if (HttpMethod.HEAD.equals(method) || HttpMethod.OPTIONS.equals(method)) {
					response.setContentLength(0);
					return false;
				}

				// Read again because error.service() may have changed the status after the reset.
				final int status = response.getStatus();
				// Statuses for which HttpStatusCode.hasBody is false skip rendering but are still
				// flushed below.
				if (HttpStatusCode.hasBody(status)) {
                    // This local shadows the field so the negotiated format is used for this
                    // request only.
                    ErrorResponseFormat format = this.format.choose(request);
                    try {
                        // The isGraphQLResponse flag forces GraphQL output whatever format was
                        // negotiated.
                        if (ErrorResponseFormat.GRAPHQL == format || (this.isGraphQLResponse)) {
                            GraphQLRenderer renderer = new GraphQLRenderer();
                            renderer.render(request, response);
                        } else if (ErrorResponseFormat.JSON == format) {
                            JSONRenderer renderer = new JSONRenderer();
                            renderer.render(request, response);
                        } else {
                            HTMLRenderer renderer = new HTMLRenderer();
                            renderer.render(request, response);
                        }
                    }
                    catch (EOFException ex) {
                         final StringBuilder msg = new StringBuilder();
                         msg.append("EOFException reported when attempting to write an error response for " +
                                 request.getRequestURI() +  ". Exception message:");
                         msg.append(ex);
                         log.fine(msg.toString());
                    }
				}

				flusher.flushBuffer(response);
				return true;
			} catch (IOException e) {
				// Any other IOException from header handling, rendering or flushing is passed to
				// the flusher, and false is returned.
				flusher.handleIOException(response, e);
				return false;
			}
		}

		if (error != null) {
			final String message = "Could not generate servlet response from: " + error
					+ " because response was already committed";

			// BadRequestException is logged at fine level and any other error at severe; either
			// way it is rethrown wrapped in a ServletException.
			if (error instanceof BadRequestException) {
				log.fine(message);
				log.fine(error);
			} else {
				log.severe(message);
				log.severe(error);
			}
			throw new ServletException(error);
		}

		// Committed response and no error: there is nothing to write or report.
		return false;
	}

	/**
	 * Without an error every header is kept; with an error only the internal context-path header
	 * survives, so headers set by the failed handler are dropped.
	 */
	private EntityHeaders preserveHeaders(final HttpServletResponse response) {
		if (error == null) {
			return headers(response);
		}

		EntityHeaders.Builder headers = Entities.headers();
		String contextPathValue = InternalHeaders.CONTEXT_PATH.get(response);
		if (contextPathValue != null) {
			headers.add(InternalHeaders.CONTEXT_PATH.name(), contextPathValue);
		}
		return headers.build();
	}

	private EntityHeaders headers(final HttpServletResponse response) {
		final EntityHeaders.Builder headers = Entities.headers();
		// Only a ServletResponseState exposes its header names and values; any other response
		// yields an empty set, so nothing is restored.
		if (response instanceof ServletResponseState) {
            final ServletResponseState state = (ServletResponseState) response;
			for (final String header : state.getHeaderNames()) {
				for (final String value : state.getHeaders(header)) {
					headers.add(header, value);
				}
			}
		}

		return headers.build();
	}

	private int status(final HttpServletResponse response) {
		return response.getStatus();
	}

	private UriRequest uriRequest(final ServletRequest req, final ServletResponse resp) {
		final HttpServletRequest request = (HttpServletRequest) req;
		final HttpServletResponse response = (HttpServletResponse) resp;

		UriRequest uri = UriRequest.uriRequest(request);
		// When present, the internal context-path header replaces the request's own context path
		// in the returned UriRequest, which later resolves the sign-in location.
		if (response instanceof ServletResponseState) {
            String contextPath = InternalHeaders.CONTEXT_PATH.get(response);
            if (contextPath != null) {
                return uri.modify().contextPath(contextPath).build();
            }
		}

		return uri;
	}

	/**
	 * Writes one warning that holds both the exception and the error that could not be sent; the
	 * caller continues.
	 */
	private void logIllegalStateException(IllegalStateException ex, String errorInfo) {
		final StringBuilder msg = new StringBuilder();
		msg.append("IllegalStateException reported when attempting to write an error response. Exception message:");
		msg.append(ex);
		msg.append(". Error response that could not be written: ");
		msg.append(errorInfo);
		log.warning(msg.toString());
	}

	public static Builder builder(final Log log, final Instant timestamp, final RequestIdentifier requestId) {
		return new Builder(log, timestamp, requestId);
	}

	/**
	 * Shared across all instances; each constructor call uses it to turn a Throwable into a
	 * ServletResponseException.
	 */
	private static final ServletResponseExceptionMapper ERROR_MAPPER = new ServletResponseExceptionMapper();

	/**
	 * JsonWriterFactory to use for generating JSON.
	 */
	private static final JsonWriterFactory JSON = Json.createWriterFactory(
			Immutables.maps().builder().add(JsonGenerator.PRETTY_PRINTING, true).build());

	/**
	 * Built with an empty configuration map, so object builders use the provider's default
	 * settings.
	 */
	private static final JsonBuilderFactory JSON_BUILDER = Json.createBuilderFactory(emptyMap());

	/**
	 * log, timestamp and requestId are required at creation; every other setting is optional and
	 * has a default or null.
	 */
	public static class Builder {
		private Throwable error;

		private Path externalErrorsFolder;

		private ErrorResponseFormat format;

		private final Log log;

		private final RequestIdentifier requestId;

		private final Instant timestamp;

		private CharSequence trace;

		private TracingStatus tracing;

		boolean isPlsqlGatewayCall;

		boolean isGraphQLResponse;

		private Builder(final Log log, final Instant timestamp, final RequestIdentifier requestId) {
			super();

			// Each required argument throws NullPointerException when null, so a built renderer
			// always has a log, timestamp and request id.
			requireNonNull(log);
			requireNonNull(timestamp);
			requireNonNull(requestId);

			this.log = log;
			this.timestamp = timestamp;
			this.requestId = requestId;
			this.format = ErrorResponseFormat.AUTO;
			this.tracing = TracingStatus.DISABLED;
		}

		/**
		 * A null error passes through and yields a renderer that renders from the response status
		 * alone.
		 */
		public ResponseRenderer build() {
			return new ResponseRenderer(log, format, isPlsqlGatewayCall, tracing, externalErrorsFolder, timestamp, requestId, trace, error, isGraphQLResponse);
		}

		/**
		 * Any Throwable is accepted; it is mapped to a ServletResponseException only when build()
		 * runs.
		 */
		public Builder error(final Throwable error) {
			this.error = error;
			return this;
		}

		public Builder externalErrorsFolder(final Path externalErrorsFolder) {
			this.externalErrorsFolder = externalErrorsFolder;
			return this;
		}

		public Builder format(final ErrorResponseFormat format) {
			this.format = format;
			return this;
		}

		public Builder isPlsqlGatewayCall(final boolean isPlsqlGatewayCall) {
			this.isPlsqlGatewayCall = isPlsqlGatewayCall;
			return this;
		}

		public Builder isGraphQLResponse(final boolean isGraphQLResponse) {
			this.isGraphQLResponse = isGraphQLResponse;
			return this;
		}
		
		public Builder trace(final CharSequence trace) {
			this.trace = trace;
			return this;
		}

		public Builder tracing(final TracingStatus tracing) {
			this.tracing = tracing;
			return this;
		}
	}

	/**
	 * Produces the same body as JSONRenderer and differs only in the content type set through the
	 * overridden hook.
	 */
	private class GraphQLRenderer extends JSONRenderer {
        @Override
        void render(HttpServletRequest request, HttpServletResponse response) throws IOException {
           super.render(request, response);
        }

        @Override
        protected void setContentType(final HttpServletResponse response) {
            response.setContentType(ContentTypes.GRAPHQL.mediaType());
        }
    }

	/**
	 * Created fresh for each rendered response, so a new ExternalErrorPages is built every time.
	 */
	private class HTMLRenderer {
        private final ExternalErrorPages externalErrorPages;

		/**
		 * Keys paired with values in the Template.encode calls below.
		 */
		private static final String DEBUG = "debug";

		private static final String LOG = "log";

		private static final String PRODUCT_ERROR_CODE = "productErrorCode";

        private static final String REASONS = "reasons";

		private static final String REQUEST_ID = "requestId";

		private static final String STACK_TRACE = "stackTrace";

		private static final String STATUS_CODE = "statusCode";

		private static final String STATUS_MESSAGE = "statusMessage";

		private static final String TIME_STAMP = "timeStamp";

        private static final String UNAUTHORIZED = "unauthorized";

        /**
         * When a handler has set this header, its value replaces the reasons built from the error.
         */
        private static final String ERROR_REASON_HEADER = "X-Error-Message";

        private HTMLRenderer() {
            super();

            this.externalErrorPages = new ExternalErrorPages(log, externalErrorsFolder);
        }

        /**
         * The reason header is added before the template check, so it is sent even when no HTML
         * body is written.
         */
        void render(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
            final int status = status(response);
            final UriRequest uri = uriRequest(request, response);
            final boolean supportsSignIn = supportsSignIn(error);
            final LocalePreference localePreference = LocalePreferences.INSTANCE.preference(request);
            renderErrorReason(localePreference, response);
            final Template errorTemplate = errorTemplate(status, localePreference);

            // A body is written only when the status allows one and an error template was found.
            if (HttpStatusCode.hasBody(status) && errorTemplate != null) {
                response.setContentType(ContentTypes.HTML.mediaType());

                //If the header is set then use that as the reason value
                String reasonsHtml;
                if (response.containsHeader(ERROR_REASON_HEADER)) {
                    reasonsHtml = response.getHeader(ERROR_REASON_HEADER);
                } else {
                    reasonsHtml = reasons(localePreference, error == null ? Iterables.<Reason>empty() : error.reasons());
                }
                String unauthorizedHtml = unauthorized(localePreference, uri, status, supportsSignIn);
                String timeStamp = timestamp.toString();
                String requestId = ResponseRenderer.this.requestId.toString();
                // Without an error the problem comes from the status code alone; otherwise the
                // error's problem is bound to this request id.
                final Problem.Instance problem = error == null ? HttpErrorCodes.of(status).asProblem(ResponseRenderer.this.requestId) : error.problem().with(ResponseRenderer.this.requestId);
                // A problem with no product id renders an empty product error code.
                String productErrorCode = problem.id() == null ? "" : problem.id().toString();
                String trace = ResponseRenderer.this.trace == null ? "" : ResponseRenderer.this.trace.toString();
                // Empty unless tracing is ENABLED; see debug().
                String debugHtml = debug(localePreference, trace, error);
                String html =
                        errorTemplate.encode(
                            STATUS_CODE, Integer.toString(status),
                            STATUS_MESSAGE, HttpStatusCode.message(status),
                            TIME_STAMP, timeStamp,
                            REQUEST_ID, requestId,
                            PRODUCT_ERROR_CODE, productErrorCode,
                            REASONS, reasonsHtml,
                            UNAUTHORIZED, unauthorizedHtml,
                            DEBUG, debugHtml);

                writeHtml(html, response, problem);
            }
        }

        private String debug(final LocalePreference localePreference,
                final String traceLog,
                final ServletResponseException error)
                throws IOException {
            // Both the trace log and the stack trace are HTML-escaped before they are placed into
            // debug.html.
            if (TracingStatus.ENABLED == tracing) {
                final Template debugTemplate = debugTemplate(localePreference);
                final String stackTrace = error == null
                    ? ""
                    : escapeHtml(error.getDebugStackTrace());
                String html = debugTemplate.encode(
                    LOG, escapeHtml(traceLog),
                    STACK_TRACE, stackTrace);

                return html;
            }

            return "";
        }

        private Template debugTemplate(final LocalePreference localePreference) throws IOException {
            return template("debug.html");
        }

        /**
         * Error template to use for the status. An external error page takes precedence over the built-in
         * template.
         *
         * @return Error template
         */
        private Template errorTemplate(final int status, final LocalePreference localePreference) throws IOException {
            // An external page for this status and locale takes precedence; the built-in
            // error.html is loaded only when none is returned.
            Template template = externalErrorPages.template(status, localePreference);
            if (template == null) {
                template = template("error.html");
            }

            return template;
        }

        private String escapeHtml(final String text) {
            return Text.escapeHtml(text);
        }

        /**
         * Example: "a\r\nb\nc" becomes "a b c"; \r\n is replaced first so that it yields one
         * space, not two.
         */
        private String normalizeNewlines(String value) {
            //The following conversion handles both \r\n and \n
            return value.replace("\r\n", " ").replace('\n', ' ');
        }

        private String reasons(final LocalePreference localePreference,
                final Iterable<? extends Reason> reasons) throws IOException {

            // Each reason fills one copy of reason.html with its escaped target and message, and
            // the copies are concatenated; no reasons yield an empty string.
            final Template reasonTemplate = reasonTemplate(localePreference);
            final StringBuilder reasonsText = new StringBuilder();
            for (final Reason reason : reasons) {
                reasonsText.append(
                        reasonTemplate.encode(
                            "target", escapeHtml(reason.target()),
                            "reason", escapeHtml(reason.sanitizedMessage(localePreference))));
            }

            String reasonsHtml = reasonsText.toString();
            return reasonsHtml;
        }

        private Template reasonTemplate(final LocalePreference localePreference) throws IOException {
            return template("reason.html");
        }

        //Adds the error reason header describing each reason's target and message
        private void renderErrorReason(final LocalePreference localePreference, final HttpServletResponse response) {
            // Reads the error's reasons and adds them to the response as one header.
            final Iterator<? extends Reason> reasons = error == null
                                ? Iterators.<Reason>empty()
                                : error.reasons().iterator();


            if (reasons.hasNext()) {
                final List<HttpHeaderValue> allErrors = new ArrayList<HttpHeaderValue>();
                while (reasons.hasNext()) {
                    HttpHeaderValue.Builder errors = HttpHeaderValue.builder();
                    final Reason reason = reasons.next();
                    String error = reason.target();
                    // A reason whose target is null or empty is skipped, even when it has a
                    // message.
                    if (!nullOrEmpty(error)) {
                        errors.parameter("error", error);
                        // Header values must stay on one line, so the message's newlines become
                        // spaces first.
                        String description = normalizeNewlines(reason.sanitizedMessage(localePreference));
                        if (!nullOrEmpty(description)) {
                            // The description is sent as an extended parameter and is left out
                            // when it is empty after normalising.
                            errors.extendedParameter("error_description", description);
                        }
                        allErrors.add(errors.build());
                    }
                }
                //Set all errors as a single header
                response.addHeader(CustomHttpHeader.ERROR_REASON.text(), Iterables.join(allErrors, ", "));
            }
        }

        /**
         * Indicates whether the error response should allow users to sign in.
         *
         * @param error Error
         * @return TRUE if the error response should allow users to sign in, FALSE otherwise
         */
        private boolean supportsSignIn(final ServletResponseException error) {
            // Any error except PlainUnauthorizedException offers sign-in; with no error there is
            // never a sign-in link.
            return error != null && !(error instanceof PlainUnauthorizedException);
        }

        private Template template(final String path) throws IOException {
            // The path is relative, so the resource is looked up in this class's package; the
            // stream is closed by try-with-resources.
            try (InputStream in = this.getClass().getResourceAsStream(path)) {
                final String text = IOStreamsProvider.getInstance().asString(in);
                final Template template = new Template(text);
                return template;
            }
        }

        private String unauthorized(final LocalePreference localePreference,
                final UriRequest uri, final int status, final boolean supportsSignIn)
                throws IOException {
            // The sign-in block is rendered only for 401 with a sign-in capable error; any other
            // case returns an empty string.
            if ((401 == status) && supportsSignIn) {
                final Template unauthorized = template("unauthorized.html");
                final StringBuilder redirect = new StringBuilder();

            	// The original path, without its leading slash, is encoded into the r parameter so
            	// the sign-in page can return to it.
            	redirect.append(uri.resolveLocation("^/sign-in/"));
            	redirect.append("?r=");
            	String path = uri.getPathInfo();
            	if (path.startsWith("/")) {
            		path = path.substring(1);
            	}
            	redirect.append(URLEncoding.encode(path));
            	String queryString = uri.getQueryString();
            	if (queryString != null) {
                	// The "?" is encoded together with the query string so the original query
                	// stays inside the r parameter rather than becoming part of the sign-in URL.
                	redirect.append(URLEncoding.encode("?"));
                	redirect.append(URLEncoding.encode(queryString));
            	}
            	String url = redirect.toString();
                String html = unauthorized.encode(
                    "redirect", url);

                return html;
            }

            return "";
        }

        private void writeHtml(final String html, final HttpServletResponse response, final Problem.Instance problem) throws IOException {
            final byte[] bytes = Text.getBytes(html);
            response.setContentType(ContentTypes.HTML.mediaType());
            // Content-Length is taken from the encoded bytes, not from the string length, so
            // multi-byte characters are counted correctly.
            response.setContentLength(bytes.length);
            try {
            	response.getOutputStream().write(bytes);
            } catch (IllegalStateException ex) {
            	logIllegalStateException(ex, (problem != null ? problem.toString() : ""));
            }
        }
    }

    /**
     * Builds a problem JSON body from the error or status, buffers it in full, then writes it with
     * an exact Content-Length.
     */
    private class JSONRenderer {

        private static final String ACTION = "action";

        private static final String CAUSE = "cause";

        private static final String CODE = "code";

        private static final String DIAGNOSTIC_TRACE = "diagnosticTrace";

        private static final String ID = "o:errorCode";

        private static final String INSTANCE = "instance";

        private static final String MESSAGE = "message";

        private static final String STACK_TRACE = "stackTrace";

        private static final String TITLE = "title";

        private static final String TYPE = "type";

        private static final String ERROR_REASON_HEADER = "X-Error-Message";

        void render(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
            final int status = status(response);

            final LocalePreference localePreference = LocalePreferences.INSTANCE.preference(request);

            final Problem.Instance problem = error == null ?
                                HttpErrorCodes.of(status).asProblem(requestId) :
                                error.problem().with(requestId);

            //If the ERROR_REASON_HEADER is set then we use that value first
            Translatable message;
            // A handler-set X-Error-Message header takes priority over the problem's own message.
            if (response.containsHeader(ERROR_REASON_HEADER)) {
                message = new TranslatableMessage(response.getHeader(ERROR_REASON_HEADER));
            } else {
                message = problem.message(true);
            }

            final Translatable title = problem.title();
            final Translatable cause = problem.cause();
            final Translatable action = problem.action();

            final ProductErrorMessage.Identifier id = problem.id();

            final JsonObjectBuilder json =
                    JSON_BUILDER.createObjectBuilder()
                    .add(CODE, problem.code());

            // The title is left out when it equals the message, so the same text is not repeated;
            // a null title is also left out.
            if (!Objects.equals(message, title)) {
                if (title != null) {
                    json.add(TITLE, title.toString(localePreference));
                }
            }

            json.add(MESSAGE, message.toString(localePreference));

            if (id != null) {
                json.add(ID, id.toString());
            }

            if (cause != null) {
                json.add(CAUSE, cause.toString(localePreference));
            }

            if (action != null) {
                json.add(ACTION, action.toString(localePreference));
            }

            // type and instance are always present, whatever the error and tracing settings.
            json.add(TYPE, problem.problem().type().toASCIIString())
                .add(INSTANCE, problem.uri().toASCIIString());

            // Tracing needs both the ENABLED status and a non-null trace; the stack trace also
            // needs an error.
            if (TracingStatus.ENABLED == tracing && trace != null) {
                json.add(DIAGNOSTIC_TRACE, trace.toString());

                if (error != null) {
                    final String stackTrace = error.getDebugStackTrace();
                    json.add(STACK_TRACE, stackTrace);
                }
            }

            //Write the body
            try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    JsonWriter jsonWriter = JSON.createWriter(bytes, Text.defaultCharset())) {

                // The whole body is written to memory first so its length is known before any
                // bytes reach the response.
                jsonWriter.write(json.build());
                final byte[] payload = bytes.toByteArray();

                setContentType(response);
                response.setContentLength(payload.length);

                try {
                    response.getOutputStream().write(payload);
                } catch (IllegalStateException ex) {
                    logIllegalStateException(ex, (problem != null ? problem.toString() : ""));
                }
            }
        }

        /**
         * Overridable hook: problem JSON here, while GraphQLRenderer sets the GraphQL media type.
         */
        protected void setContentType(final HttpServletResponse response) {
            response.setContentType(ContentTypes.PROBLEM_JSON.mediaType());
        }
    }
}
