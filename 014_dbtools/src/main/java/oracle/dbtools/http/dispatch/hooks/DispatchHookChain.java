/*
 * Runs an ordered list of DispatchHooks before a request is dispatched, and passes the request
 * each hook returns on to the next hook. A null return from a hook ends the chain early and
 * returns null, which tells the caller the request was fully handled. Any throwable from a hook is
 * turned into a ServletResponseException by requestAborted. Builder works on a copy of the list,
 * so modify().add(hook).build() yields a new chain and leaves this one unchanged.
 */
package oracle.dbtools.http.dispatch.hooks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.NotAuthorizedException;

final class DispatchHookChain implements DispatchHook {

	/**
	 * The hooks are copied into a private list, so later changes to the source iterable do not
	 * reach the chain.
	 */
	DispatchHookChain(Log log, Iterable<DispatchHook> hooks) {
		this.log = log;
		this.hooks = new ArrayList<>();
		Iterables.add(this.hooks, hooks);
	}
	
	@Override
	public HttpServletRequest before(Servlet servlet, HttpServletRequest request, HttpServletResponse response) throws ServletResponseException, IOException {
		
		HttpServletRequest req = request;
		// With hooks A, B and C, B receives A's result; if B returns null, C never runs and null
		// is returned.
		for(DispatchHook hook : hooks) {			
			try {
				HttpServletRequest processed = hook.before(servlet, req, response);	
				if(processed != null)
					req = processed;
				else {
					// The log names the request as it was originally passed in, not the version
					// rewritten by earlier hooks.
					requestProcessed(request, hook);
					return null;
				}
			} catch(Throwable t) {
				// Throwable is caught, Errors included; a ServletResponseException raised by the
				// hook comes back from requestAborted unchanged and is rethrown.
				throw requestAborted(request, hook, t);
			}
		}

		return req;
	}
	
	/**
	 * Maps a hook failure to the exception the caller throws. A ServletResponseException is
	 * returned as is. A NumberFormatException becomes a BadRequestException at WARNING level. A
	 * NotAuthorizedException is thrown directly instead of being returned. Anything else is
	 * wrapped in a DispatchHookException that names the hook.
	 */
	private ServletResponseException requestAborted(HttpServletRequest request, DispatchHook hook, Throwable cause) {
		if(cause instanceof ServletResponseException) {
			if(log.isLoggable(Level.FINEST)) {				
				UriRequest uri = UriRequest.uriRequest(request);
				log.finest("Request: " + request.getMethod() + " " + uri.getAbsoluteLocation() + " was aborted normally by: " + hook + ". The mapped dispatcher will not be invoked");
			}
			return (ServletResponseException) cause;
		}
		
		if(cause instanceof NumberFormatException) {
			if(log.isLoggable(Level.WARNING)) {
				UriRequest uri = UriRequest.uriRequest(request);
				log.finest("Request: " + request.getMethod() + " " + uri.getAbsoluteLocation() + " was aborted abnormally by: " + hook + ". The mapped dispatcher will not be invoked (Bad Request)");
			}
			return new BadRequestException(Level.WARNING, cause);
		}
		
		if(log.isLoggable(Level.WARNING)) {
			UriRequest uri = UriRequest.uriRequest(request);
			log.warning("Request: " + request.getMethod() + " " + uri.getAbsoluteLocation() + " was aborted abnormally by: " + hook + ". The mapped dispatcher will not be invoked");
		}
		// This check follows the warning log, so an authorization failure is still logged as an
		// abnormal abort before it propagates.
		if(cause instanceof NotAuthorizedException) {
			throw (NotAuthorizedException) cause;
		}
				
		return new DispatchHookException(hook, cause);		
	}

	private void requestProcessed(HttpServletRequest request, DispatchHook hook) {
		if(log.isLoggable(Level.FINE)) {
			UriRequest uri = UriRequest.uriRequest(request);
			log.fine("Request: " + request.getMethod() + " " + uri.getAbsoluteLocation() + " was fully processed by: " + hook + ". The mapped dispatcher will not be invoked");
		}
	}
	
	/**
	 * The builder starts from a copy of this chain's hooks and its log.
	 */
	Builder modify() {
		return new Builder(log, hooks);
	}
	
	static class Builder {
		
		DispatchHookChain build() {
			return new DispatchHookChain(log, hooks);
		}
		
		Builder(Log log, List<DispatchHook> hooks) {
			this.log = log;
			// Copying here, and again in build(), keeps chains built from one builder independent
			// of each other.
			this.hooks = new ArrayList<>(hooks);
		}
		
		Builder add(DispatchHook hook) {
			hooks.add(hook);
			return this;
		}

		private final Log log;
		private final List<DispatchHook> hooks;
	}
	
	private final Log log;
	
	private final List<DispatchHook> hooks;
	
}
