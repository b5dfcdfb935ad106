/*
 * Runs the rest of the chain and turns a runtime exception from a forwarded request into an RFC
 * 7807 problem JSON response. A failure counts as a forwarding failure only when the response
 * already carries both a Content-Location header and the internal status-code header; any other
 * exception propagates unchanged. On a forwarding failure it clears Content-Location, adds a
 * Warning header stamped with the injected clock's time, and writes a localized title and detail.
 */
package oracle.dbtools.http.forwarding;

import jakarta.inject.Inject;

import java.io.IOException;
import java.time.Clock;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.filters.StreamingFiltersOrder;
import oracle.dbtools.http.servlet.NormalizedServletResponse;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

/*
 * This filter is here to handle exceptions from forwarded requests
 */
@Priority(ring = 0, value = StreamingFiltersOrder.FORWARDING_FAILED)
@Provides(Filter.class)
public class ForwardingFailedFilter extends HttpFilter {
	
	   private final Clock clock;
	   private final JSONStreams json;   
	   private static final int WARNING_CODE = 299; // HTTP Warning Header status code
	   
	   @Inject
	   ForwardingFailedFilter(Clock clock, JSONStreams json) {
		   this.clock = clock;
		   this.json = json;
	   }
	   
	   @Override
	   protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
			   try {
				   chain.doFilter(request, response);
			   } catch (RuntimeException e) {
				  // Without both marker headers the exception is not treated as a forwarding
				  // failure and is rethrown as is.
				  if (!forwardingFailed(response)) {
					  throw e;
				  }
				  
				  // Only a NormalizedServletResponse can drop the header; a plain response can
				  // only have it overwritten with an empty value.
				  if (response instanceof NormalizedServletResponse normalizedresponse) {
					  normalizedresponse.removeHeader(HttpHeader.CONTENT_LOCATION.toString()); // remove the content location header
					  handleForwardingNotFoundResource(request, normalizedresponse);
				  } else {
					 response.setHeader(HttpHeader.CONTENT_LOCATION.toString(), ""); // reset the content location header
					 handleForwardingNotFoundResource(request, response);
				  }
			   }
	   }
	   
	   /*
	    * Build warning header.
	    * "warn-code" - code that the server sends back with a warning message
	    * "warn-agent" - name of the agent that attached the warning
	    * "warn-text" - a human-readable text of the warning message   
	    * "warn-date" - system-generated string indicating the date and time when the warning was created
	    * "299" is defined for "Miscellaneous Persistent Warning"
	    */
	   private String buildWarningHeader(String title, HttpServletResponse response) {
			// The Date header is set first so that getHeader can read it back, which keeps the
			// date quoted in the warning equal to the Date header.
			response.setDateHeader(HttpHeader.DATE.toString(), clock.instant().toEpochMilli());

			StringBuilder warningMessage = new StringBuilder();
			// The result has the form 299 - "title" "date", where the date is the formatted Date
			// header set above.
			warningMessage.append(WARNING_CODE);
			warningMessage.append(" - ");
			warningMessage.append("\"");
			warningMessage.append(title.toString());
			warningMessage.append("\" ");
			warningMessage.append("\"");
			warningMessage.append(response.getHeader(HttpHeader.DATE.toString()));
			warningMessage.append("\"");

			return warningMessage.toString();
	   }
	   

		/**
		 * Content-Location is the header that ForwardingFilter sets on the response before it runs
		 * the chain again for a forward.
		 */
		private boolean forwardingFailed(HttpServletResponse response) {
			return response.containsHeader(HttpHeader.CONTENT_LOCATION.toString())
					&& response.containsHeader(InternalHeaders.STATUS_CODE.toString());
		}

	   
	   private void handleForwardingNotFoundResource(HttpServletRequest request, HttpServletResponse response) throws IOException {
				TranslatableMessage title = new TranslatableMessage(HttpMessages.class, "FORWARD_ERROR_TITLE", "");
				TranslatableMessage detail = new TranslatableMessage(HttpMessages.class, "FORWARD_ERROR_DESCRIPTION", "");
			
				Locale requestLocale = request.getLocale();
				response.setContentType(ContentTypes.PROBLEM_JSON.toString());
				// The Warning text uses title.toString() with no locale, while the JSON body below
				// uses the request's locale.
				response.setHeader(HttpHeader.WARNING.toString(), buildWarningHeader(title.toString(), response));
				// Try-with-resources closes the writer after the flush, ending the body.
				try (final JSONWriter jsonWriter = json.jsonWriter(response.getWriter())) {
					jsonWriter.startObject();
					// RFC 7807 error object
					jsonWriter.property("title", title.toString(requestLocale));
					jsonWriter.property("detail",detail.toString(requestLocale));
					jsonWriter.endObject();
					jsonWriter.flush();
			       }
	   }
}
