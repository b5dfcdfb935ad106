/*
 * Selects a servlet for an HTTP request and runs it. choose() takes the chooser's best candidate,
 * turns a method mismatch into a 405 and a missing match into DispatcherNotFoundException.
 * dispatch() then initializes the servlet, stores the score as a request attribute, runs the
 * dispatch hooks, services the request and destroys the servlet. A HEAD request for a resource
 * with a GET handler is served as GET into a NullServletResponse, and only its status and headers
 * are copied to the real response. Error responses may go to the servlet itself when it implements
 * ErrorResponseHandler.
 */
package oracle.dbtools.http.entrypoint;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.dispatch.ChosenDispatcher;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.dispatch.DispatchableServletsChooser;
import oracle.dbtools.http.dispatch.HasAllowedMethods;
import oracle.dbtools.http.dispatch.hooks.DispatchHooks;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.servlet.ErrorResponseHandler;

@Provides
public class Dispatcher {

	private final Log log;
	
	@Inject
	public Dispatcher(Log log, DispatchableServletsChooser servlets, HttpRequests requests, ContentTypes contentTypes, DispatchHooks hooks) {
		this.log = log;
		this.requests = requests;
		this.contentTypes = contentTypes;
		this.hooks = hooks;
		this.servlets = servlets;
	}

	public ChosenDispatcher<ServletRequest> choose(HttpServletRequest request) {
		ChosenDispatcher<ServletRequest> chosen = servlets.choose(request);
		
		// Should throw a 405 rather than a 404 in the event that it does not match as the URI is fixed but the method is the problem.
		DispatchScore score = chosen.score();
		// For a method other than OPTIONS or HEAD, a score that lists allowed methods signals a
		// method mismatch. For example, a POST scored with [GET, PUT] throws
		// MethodNotAllowedException carrying those two methods. If the list is empty, chosen is
		// returned without the isMatch check, because the else branch below is skipped.
		if(!HttpMethod.OPTIONS.equals(request.getMethod()) && !HttpMethod.HEAD.equals(request.getMethod()) &&
			score instanceof HasAllowedMethods) {
			HasAllowedMethods incorrectMethodScore = (HasAllowedMethods)score;
			if (!NullOrEmpty.nullOrEmpty(incorrectMethodScore.allowedMethods())) {
				log.fine("Attempted to invoke resource with incorrect HTTP method, allowed methods:" + incorrectMethodScore.allowedMethods());
				throw new MethodNotAllowedException(incorrectMethodScore.allowedMethods());
			}
		} else if(!score.isMatch()) {
			log.fine("Could not find any dispatcher to handle request\n" + request.getRequestURI());
			throw new DispatcherNotFoundException(servlets.annotated());
		}
		return chosen;
	}
	
	public void dispatch(ServletConfig config, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		try {
			ChosenDispatcher<ServletRequest> chosen = choose(request);
			DispatchScore score = chosen.score();
			Dispatchable<ServletRequest> dispatcher = chosen.dispatcher();
	
			// A null dispatcher passes the cast and is then reported as an
			// InternalServerException.
			DispatchableServlet servlet = (DispatchableServlet) dispatcher;
			if(servlet == null)
				throw new InternalServerException();
	
			servlet.init(config);
			// The score travels with the request under this attribute key, so code further down
			// can read which match was chosen.
			HttpServletRequestBuilder modifiedRequest = requests.modify(request)
				.addAttribute("oracle.dbtools.http.servlet.dispatch.score", score);
	
			HttpServletResponse resp = response;
			// HEAD becomes GET so that the GET handler runs; the substitute response takes
			// whatever the handler writes, and only its status and headers are copied back below.
			if(isHeadRequest(request, score)) {
				modifiedRequest.method(HttpMethod.GET.method());
				resp = new NullServletResponse(request, contentTypes);
			}
			
			HttpServletRequest withScore = modifiedRequest.build();
			
			try {
				
				HttpServletRequest preprocessed = hooks.before(servlet, withScore, resp);
				// A null from the hooks means a hook has already handled the request, so the
				// servlet is not called and nothing is copied.
				if(preprocessed != null) {
					servlet.service(score, preprocessed, resp);
					
					// resp differs from response only in the HEAD case.
					if(resp != response) {
						NullServletResponse silentResponse = (NullServletResponse) resp;
						int status = silentResponse.getStatus();
						EntityHeaders headers = silentResponse.getHeaders();
						for(Map.Entry<? extends CharSequence, String> header : headers.entries()) {
							response.addHeader(header.getKey().toString(), header.getValue());
						}
						response.setStatus(status);					
					}
				}
			} catch(ServletResponseException e) {
				boolean handled = false;
				// Only exceptions with an error status are offered to the servlet's onError, which
				// gets the request with the score, not the hook-processed one, and the original
				// response. If the servlet does not implement the handler, or its onError returns
				// false, the exception propagates.
				if(servlet instanceof ErrorResponseHandler) {
					ErrorResponseHandler errorHandler = (ErrorResponseHandler) servlet;
					int statusCode = e.statusCode();
					if(HttpStatusCode.isError(statusCode)) {
						handled = errorHandler.onError(withScore, response, statusCode, e);
					}
				}
				if(!handled)
					throw e;
			} finally {
				// destroy runs whenever the inner try was entered; if init itself throws, destroy
				// is not called.
				servlet.destroy();
			}
		} catch(Throwable t) {
			if(t instanceof ServletException)
				throw (ServletException) t;
			if(t instanceof IOException)
				throw (IOException) t;
			if(t instanceof RuntimeException)
				throw (RuntimeException) t;
			throw (Error) t;
		}
	}

	
	
	private boolean hasGetHandler(HasAllowedMethods score) {
		for(String method : score.allowedMethods()) {
			if(HttpMethod.GET.equals(method))
				return true;
		}
		return false;
	}
	
	/**
	 * True only when the method is HEAD and the score lists GET among its allowed methods; any
	 * other HEAD request reaches the servlet unchanged.
	 */
	private boolean isHeadRequest(HttpServletRequest request, DispatchScore score) {
		return HttpMethod.HEAD.equals(request.getMethod()) &&
				score instanceof HasAllowedMethods &&
				hasGetHandler((HasAllowedMethods) score);
	}

	private final HttpRequests requests;
	private final ContentTypes contentTypes;
	private final DispatchHooks hooks;
	private final DispatchableServletsChooser servlets;
	
}
