/*
 * Supplies the AsyncContext for a request run outside a servlet container. Nothing here runs in
 * the background: start runs the task before it returns, every dispatch is refused, and only
 * complete notifies the registered listeners, in the order they were added. The timeout is only
 * stored and read back; nothing here enforces it.
 */
package oracle.dbtools.http.servlet;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The asynchronous context of a synthetic request: work started with it runs on the calling
 * thread, and completing it tells the listeners.
 */
final class SyntheticAsyncContext implements AsyncContext {

	private final ServletRequest request;
	private final ServletResponse response;
	/**
	 * Listeners in the order they were added; a listener added twice is notified twice.
	 */
	private final List<AsyncListener> listeners = new ArrayList<>();
	/**
	 * Default of 30000 milliseconds, changed only by setTimeout.
	 */
	private long timeout = 30000L;

	SyntheticAsyncContext(ServletRequest request, ServletResponse response) {
		this.request = request;
		this.response = response;
	}

	@Override
	public ServletRequest getRequest() {
		return request;
	}

	@Override
	public ServletResponse getResponse() {
		return response;
	}

	@Override
	public boolean hasOriginalRequestAndResponse() {
		// Always true, since the context only ever holds the request and response it was built
		// with.
		return true;
	}

	@Override
	public void dispatch() {
		// Dispatch needs a servlet container, so it fails with UnsupportedOperationException
		// naming this method.
		Unimplemented.unimplemented();
	}

	@Override
	public void dispatch(String path) {
		Unimplemented.unimplemented();
	}

	@Override
	public void dispatch(ServletContext context, String path) {
		Unimplemented.unimplemented();
	}

	@Override
	public void complete() {
		// Each listener gets a new event; only onComplete is ever fired, and an IOException ends
		// the loop, so later listeners are not told.
		for (AsyncListener listener : listeners) {
			try {
				listener.onComplete(new AsyncEvent(this, request, response));
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
	}

	@Override
	public void start(Runnable run) {
		// Runs on the caller's thread, so the work has finished when start returns.
		run.run();
	}

	@Override
	public void addListener(AsyncListener listener) {
		listeners.add(listener);
	}

	@Override
	public void addListener(AsyncListener listener, ServletRequest servletRequest, ServletResponse servletResponse) {
		// The request and response passed here are ignored; events always carry the context's own
		// pair.
		listeners.add(listener);
	}

	@Override
	public <T extends AsyncListener> T createListener(Class<T> clazz) throws ServletException {
		try {
			// The class needs an accessible no-argument constructor; any reflection failure is
			// wrapped in a ServletException.
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
	}

	@Override
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public long getTimeout() {
		return timeout;
	}
}
