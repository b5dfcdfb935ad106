/*
 * Performs server-side forwards. After the chain has handled a request, the filter checks the
 * response for the internal forward header. If the header is present, it resolves the target
 * against the request URI and rejects any target outside the context path. It then resets the
 * response, restores the original status, and sets Content-Location, plus Location when the
 * handler had set one or the status is 201. Finally it runs the chain again as a GET, with the
 * response wrapped in ForwardedResponse so that this second pass cannot change those headers, the
 * status, or send errors or redirects.
 */
package oracle.dbtools.http.forwarding;

import jakarta.inject.Inject;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;
import oracle.dbtools.http.servlet.ServletResponseListener;
import oracle.dbtools.http.servlet.ServletResponseState;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Priority(ring = 3, value = Integer.MAX_VALUE -1)
@Provides(Filter.class)
public class ForwardingFilter extends HttpFilter {
	private final Log log;
	private final HttpRequests requests;
	
    /**
     * A decorator for an {@link HttpServletResponse} that prevents the upstream response from specifying the values of
     * selected headers. It also prevents the use of {@link HttpServletResponse#sendError(int)},
     * {@link HttpServletResponse#sendError(int, String)} and {@link HttpServletResponse#sendRedirect(String)} methods.
     */
    private static class ForwardedResponse extends HttpServletResponseWrapper implements ServletResponseState {
        /**
         * SimpleDateFormat is not thread-safe, so this shared static instance is used only while
         * holding its own lock.
         */
        private static final DateFormat RFC_822_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",
                Locale.US);

		/**
		 * Names are stored lowercased and looked up lowercased, so the match ignores case; adding
		 * "Location" and then calling setHeader("LOCATION", …) is ignored.
		 */
		private final Set<String> immutableHeaders;        
        /**
         * Listener registration and requiresResponseBody are delegated to the wrapped response
         * through this reference.
         */
        private ServletResponseState state;

        
        /**
         * Constructs a new response wrapper for given response and immutable headers
         * 
         * @param target the target response
         * @param immutableHeaders the names of the headers that shall be immutable
         */
        ForwardedResponse(final HttpServletResponse target, final CharSequence... immutableHeaders) {
            super(target);
            // The wrapped response must also be a ServletResponseState; any other type makes the
            // constructor throw IllegalArgumentException.
            if (target instanceof ServletResponseState) {
                this.state = (ServletResponseState) target;
                this.immutableHeaders = new TreeSet<>();
                for (final CharSequence header : immutableHeaders) {
                    this.immutableHeaders.add(header.toString().toLowerCase());
                }
            } else {
                throw new IllegalArgumentException();
            }
        }

        /**
         * The date and int variants route through addHeader and setHeader, so the immutable-header
         * check covers them too.
         */
        @Override
        public void addDateHeader(final String name, final long date) {
            addHeader(name, fromDate(date));
        }

        @Override
        public void addHeader(final String name, final String value) {
            if (!ignored(name)) {
                super.addHeader(name, value);
            }
        }

        @Override
        public void addIntHeader(final String name, final int value) {
            addHeader(name, PrimitiveTypes.string(value));
        }

		@Override
		public ServletResponseState addListener(ServletResponseListener listener) {
			return state.addListener(listener);
		}

		@Override
		public boolean requiresResponseBody() {
			return state.requiresResponseBody();
		}

        /**
         * Does nothing, so a handler in the forwarded pass cannot replace the status that was set
         * before forwarding.
         */
        @Override
        public void sendError(final int sc) throws IOException {
        }

        @Override
        public void sendError(final int sc, final String msg) throws IOException {
        }

        @Override
        public void sendRedirect(final String location) throws IOException {
        }

        @Override
        public void setDateHeader(final String name, final long date) {
            setHeader(name, fromDate(date));
        }

        @Override
        public void setHeader(final String name, final String value) {
            if (!ignored(name)) {
                super.setHeader(name, value);
            }
        }

        @Override
        public void setIntHeader(final String name, final int value) {
            setHeader(name, PrimitiveTypes.string(value));
        }

        /**
         * Status changes are dropped, so the status restored by doFilter before wrapping is the
         * one sent.
         */
        @Override
        public void setStatus(final int sc) {
        }

        @Override
        public void setStatus(final int sc, final String sm) {
        }

        /**
         * Obtains a string representation of this object
         * 
         * @return A string representation of this object
         */
        @Override
        public String toString() {
            return getResponse().toString();
        }

        /**
         * Converts epoch milliseconds to an RFC 822 date-time string.
         * 
         * @return An RFC 822 date-time string.
         */
        private String fromDate(final long date) {
            synchronized (RFC_822_FORMAT) {
                return RFC_822_FORMAT.format(new Date(date));
            }
        }

        /**
         * Determines if a particular header value is ignored.
         * 
         * @param name
         *            The header name
         * 
         * @return True if the header shall be ignored; false if it can be set.
         */
        private boolean ignored(final String name) {
            return immutableHeaders.contains(name.toLowerCase());
        }
    }
    
        
    /**
     * Constructs a new forwarding filter.
     *
     * @param log      A log object responsible for emitting messages during the filter lifecycle. Must be non-null.
     * @param requests A requests object responsible for parsing and constructing HTTP requests. Must be non-null.
     */
    @Inject
    ForwardingFilter(final Log log, final HttpRequests requests) {
        this.log = log;
        this.requests = requests;
    }
    
    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
    		throws IOException, ServletException {
    
        // The chain runs first; whether to forward is decided only from what the handler left in
        // the response.
        chain.doFilter(request, response);
       
        if (response instanceof ServletResponseState) {
            final ServletResponseState responseState = (ServletResponseState)response;
            final String forwarded = InternalHeaders.FORWARD.get(response);

            // A null value means no forward was requested, and the response is left as the handler
            // produced it.
            if (forwarded != null) {
                // A committed response can no longer be reset, so the forward cannot happen and
                // the request fails as an internal error.
                if (response.isCommitted()) {
                    log.severe("Attempt to forward to: " + forwarded +
                            " failed because the servlet response was already committed");
                    throw new InternalServerException();
                }

                // The status is read before response.reset() clears it, so it can be set again
                // afterwards.
                final int status = responseState.getStatus();
                final UriRequest uri = UriRequest.uriRequest(request);
                final String absUri = uri.resolveLocation(forwarded);

                // Targets that resolve outside the context path are refused; the log message
                // records the method, the original path with its query, the target and the context
                // path.
                if (!URIs.within(uri.getContextPathURI(), URIs.create(absUri))) {
                    final StringBuilder badServletPath = new StringBuilder();
                    badServletPath.append(uri.getURI().getRawPath());
                    final String queryString = uri.getQueryString();
                    if (queryString != null) {
                        badServletPath.append("?");
                        badServletPath.append(queryString);
                    }
                    log.severe("Handler for: " + request.getMethod() + " " + badServletPath.toString() +
                            " attempted to forward request to: " + absUri +
                			" which is not permitted because it lies outside the context path of: " +
                            uri.getContextPathURI().toASCIIString());
                    throw new InternalServerException();
                }

                final String relativePath = URIs.relativeTo(uri.getContextPathURI().toASCIIString(), absUri);
                // The rebuilt request always uses GET, whatever the original method was, and its
                // path is the target's part below the context path, prefixed with a slash.
                HttpServletRequest getRequest = this.requests.modify(request)
                                                        .method(HttpMethod.GET.method())
                                                        .path("/" + relativePath)
                                                        .removeHeaders(HttpHeader.IF_MATCH.text(),
                                                                       HttpHeader.IF_NONE_MATCH.text())
                                                        .build();

                String ifMatchValue = getRequest.getHeader(HttpHeader.IF_MATCH.text());
                String ifNoneMatchValue = getRequest.getHeader(HttpHeader.IF_NONE_MATCH.text());

                boolean hasIfMatch = ifMatchValue != null && !"*".equals(ifMatchValue);
                boolean hasIfNoneMatch = ifNoneMatchValue != null && !"*".equals(ifNoneMatchValue);

                if (hasIfMatch || hasIfNoneMatch) {
                    HttpServletRequestBuilder requestBuilder = this.requests.modify(getRequest);

                    if (hasIfMatch) {
                        requestBuilder.addHeader(HttpHeader.IF_MATCH.text(), "*");
                    }
                    
                    if (hasIfNoneMatch) {
                        requestBuilder.addHeader(HttpHeader.IF_NONE_MATCH.text(), "*");
                    }

                    getRequest = requestBuilder.build();
                }

                final HttpServletRequest forwardedRequest = getRequest;

                // Read before the reset, so a Location set by the handler is kept.
                // A 201 status always gets one.
                final String existingLocation = responseState.getHeader(HttpHeader.LOCATION.text());
                // Reset the response before forwarding
                response.reset();
                
                // The value written is the resolved absolute target, not the handler's original
                // Location value.
                if (existingLocation != null || 201 == status) {
                    response.setHeader(HttpHeader.LOCATION.text(), absUri);
                }
                
                response.setHeader(HttpHeader.CONTENT_LOCATION.text(), absUri);
                // Restores the first-pass status after the reset; the wrapper created next then
                // drops any later status change.
                response.setStatus(status);

                // These three headers stay fixed for the forwarded pass, so its handler cannot
                // override Location, Content-Location or the internal status code.
                final ForwardedResponse forwardedResponse =
                        new ForwardedResponse(response, HttpHeader.LOCATION, HttpHeader.CONTENT_LOCATION,
                                InternalHeaders.STATUS_CODE);
                
                chain.doFilter(forwardedRequest, forwardedResponse);
            }
        } else {
            // Without ServletResponseState the status and headers cannot be read back, so
            // forwarding is skipped and only a fine-level message is logged.
            log.fine("Could not introspect ressponse for forwarding state, response type; "+ response.getClass().getName());
        }
    }

}
