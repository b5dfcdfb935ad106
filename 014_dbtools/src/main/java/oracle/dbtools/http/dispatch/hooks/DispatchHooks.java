/*
 * Runs dispatch hooks before the chosen servlet. The injected hooks form one chain, built once in
 * the constructor. For each request, the score stored under DISPATCH_SCORE is checked. A resource
 * hook found in its common metadata is added to the end of a chain built for that request alone.
 */
package oracle.dbtools.http.dispatch.hooks;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.dispatch.HasCommonMetaData;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Runs the provided dispatch hooks, in priority order, and then the hook of the matched resource,
 * before the chosen servlet.
 */
@Provides
public class DispatchHooks {

	/**
	 * The request attribute holding the score the servlet was chosen with.
	 */
	public static final String DISPATCH_SCORE = "oracle.dbtools.http.servlet.dispatch.score";

	private final Log log;
	private final DispatchHookChain provided;

	@Inject
	public DispatchHooks(Log log, Iterable<DispatchHook> hooks) {
		this.log = log;
		this.provided = new DispatchHookChain(log, hooks);
	}

	/**
	 * @return the request to serve, or null when a hook answered it
	 */
	public HttpServletRequest before(Servlet servlet, HttpServletRequest request, HttpServletResponse response)
			throws ServletResponseException, IOException {
		DispatchHookChain chain = provided;
		Object score = request.getAttribute(DISPATCH_SCORE);
		// A score without common metadata, or with no hook, runs only the provided chain.
		if (score instanceof HasCommonMetaData) {
			DispatchHook hook = ((HasCommonMetaData) score).common().hook();
			if (hook != null) {
				// The extended chain lives only in a local variable and the provided field is
				// never reassigned, so the resource's hook runs for this request only and after
				// all provided hooks.
				chain = chain.modify().add(hook).build();
			}
		}
		return chain.before(servlet, request, response);
	}

	@Override
	public String toString() {
		return "DispatchHooks [log=" + log + "]";
	}
}
