/*
 * Implements ServletRequest around a single host string, so code that expects a request can be
 * handed just a host name. from is the only way to build one. Apart from getServerName,
 * getServerPort and toString, every method throws.
 */
package oracle.dbtools.url.mapping.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A minimal request carrying only a host name, used for resolving requests
 * that should be handled as host requests.
 * 
 * <p>Only the server name and port are available; every other operation
 * throws {@link UnsupportedOperationException}.</p> 
 */
class HostRequest implements ServletRequest {

	/**
	 * Stores the host as given with no check, so from(null) makes getServerName return null.
	 */
	static HostRequest from(String host) { return new HostRequest(host); }
	
	private final String host;
	
	private HostRequest(String host) {
		this.host = host;

	}
	
	/**
	 * Always throws; the return statements after each call exist only because the compiler cannot
	 * tell that this method never returns normally.
	 */
	private static void unimplemented() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getAttribute(String name) {
		// Attributes can be neither read nor written, so nothing can be passed through a
		// HostRequest as a request attribute.
		unimplemented(); return null;
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		unimplemented(); return null;
	}

	@Override
	public String getCharacterEncoding() {
		unimplemented(); return null;
	}

	@Override
	public void setCharacterEncoding(String env)
			throws UnsupportedEncodingException {
		// Setters throw too, so an instance keeps exactly the host it was built with.
		unimplemented();
	}

	@Override
	public int getContentLength() {
		unimplemented(); return 0;
	}

	@Override
	public long getContentLengthLong() {
		unimplemented(); return 0;
	}

	@Override
	public String getContentType() {
		unimplemented(); return null;
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		unimplemented(); return null;
	}

	@Override
	public String getParameter(String name) {
		unimplemented(); return null;
	}

	@Override
	public Enumeration<String> getParameterNames() {
		unimplemented(); return null;
	}

	@Override
	public String[] getParameterValues(String name) {
		unimplemented(); return null;
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		unimplemented(); return null;
	}

	@Override
	public String getProtocol() {
		unimplemented(); return null;
	}

	@Override
	public String getScheme() {
		unimplemented(); return null;
	}

	@Override
	public String getServerName() {
		// The host is the only request data this object holds.
		return host;
	}

	@Override
	public int getServerPort() {
		// No port is stored, so -1 is returned for every host.
		return -1;
	}

	@Override
	public BufferedReader getReader() throws IOException {
		unimplemented(); return null;
	}

	@Override
	public String getRemoteAddr() {
		unimplemented(); return null;		
	}

	@Override
	public String getRemoteHost() {
		unimplemented(); return null;		
	}

	@Override
	public void setAttribute(String name, Object o) {
		unimplemented();
	}

	@Override
	public void removeAttribute(String name) {
		unimplemented();
	}

	@Override
	public Locale getLocale() {
		unimplemented(); return null;
	}

	@Override
	public Enumeration<Locale> getLocales() {
		unimplemented(); return null;
	}

	@Override
	public boolean isSecure() {
		unimplemented(); return false;
	}

	@Override
	public RequestDispatcher getRequestDispatcher(String path) {
		unimplemented(); return null;
	}

	@Override
	public String getRealPath(String path) {
		unimplemented(); return null;
	}

	@Override
	public int getRemotePort() {
		unimplemented(); return 0;
	}

	@Override
	public String getLocalName() {
		unimplemented(); return null;
	}

	@Override
	public String getLocalAddr() {
		unimplemented(); return null;
	}

	@Override
	public int getLocalPort() {
		unimplemented(); return 0;
	}

	@Override
	public ServletContext getServletContext() {
		unimplemented(); return null;
	}

	/**
	 * Async support throws as well, so isAsyncSupported and isAsyncStarted never report false;
	 * they throw instead.
	 */
	@Override
	public AsyncContext startAsync() throws IllegalStateException {
		unimplemented(); return null;
	}

	@Override
	public AsyncContext startAsync(ServletRequest servletRequest,
			ServletResponse servletResponse) throws IllegalStateException {
		unimplemented(); return null;
	}

	@Override
	public boolean isAsyncStarted() {
		unimplemented(); return false;
	}

	@Override
	public boolean isAsyncSupported() {
		unimplemented(); return false;
	}

	@Override
	public AsyncContext getAsyncContext() {
		unimplemented(); return null;
	}

	@Override
	public DispatcherType getDispatcherType() {
		unimplemented(); return null;
	}

	@Override
	public String toString() {
		// Shows only the host, the one piece of state an instance has.
		return "HostRequest [host=" + host + "]";
	}

}
