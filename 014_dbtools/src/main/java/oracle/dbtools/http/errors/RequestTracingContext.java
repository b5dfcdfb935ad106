/*
 * Snapshots the host, method, path and protocol version of an HTTP request together with its ECID,
 * and lets the tenant be attached later. from is the only way to build one. It reads the request
 * once, so later wrappers cannot change what is logged. The tenant is the only mutable state and
 * is volatile, so a tenant recorded on one thread is visible to another thread that logs the
 * request.
 */
package oracle.dbtools.http.errors;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.http.RequestLine;
import oracle.dbtools.common.identifiers.TenantIdentifier;

/**
 * What identifies a request in logs and error responses: its ECID, request line and, once URL
 * mapping has found it, its tenant. The request line is captured when the context is made, so it
 * stays the same however the request is later wrapped.
 */
public class RequestTracingContext implements RequestLine {

	private final ECID ecid;
	private final String host;
	private final String method;
	private final String path;
	private final String version;
	private volatile TenantIdentifier tenant;

	private RequestTracingContext(ECID ecid, String host, String method, String path, String version) {
		this.ecid = ecid;
		this.host = host;
		this.method = method;
		this.path = path;
		this.version = version;
	}

	/**
	 * Captures the request line of the request. The host is the Host header, or the server name
	 * when there is none.
	 */
	public static RequestTracingContext from(HttpServletRequest request, ECID ecid) {
		String host = request.getHeader("Host");
		// Without a Host header the server name is used. Every missing value becomes the empty
		// string, so the line accessors never return null.
		if (host == null) {
			host = request.getServerName() == null ? "" : request.getServerName();
		}
		String method = request.getMethod() == null ? "" : request.getMethod();
		// getRequestURI excludes the query string, which is why requestTarget and safePath can
		// both return this value.
		String path = request.getRequestURI() == null ? "" : request.getRequestURI();
		String version = request.getProtocol() == null ? "" : request.getProtocol();
		return new RequestTracingContext(ecid, host, method, path, version);
	}

	public ECID ecid() {
		return ecid;
	}

	@Override
	public String host() {
		return host;
	}

	@Override
	public String method() {
		return method;
	}

	/**
	 * The request path without the query string, which may carry secrets.
	 */
	@Override
	public String requestTarget() {
		return path;
	}

	/**
	 * The request path without the query string, which may carry secrets.
	 */
	public String safePath() {
		return path;
	}

	@Override
	public String version() {
		return version;
	}

	public Optional<TenantIdentifier> tenant() {
		return Optional.ofNullable(tenant);
	}

	/**
	 * Records the tenant the request was mapped to.
	 */
	public RequestTracingContext tenant(TenantIdentifier tenant) {
		// The setter returns this, so a tenant can be recorded in the same expression that passes
		// the context on.
		this.tenant = tenant;
		return this;
	}

	@Override
	public String toString() {
		// Example: method GET, host h, path /p, ecid E and no tenant print as GET h /p ecid=E; a
		// recorded tenant adds tenant= and its value at the end.
		return method + " " + host + " " + path + " ecid=" + ecid + (tenant == null ? "" : " tenant=" + tenant);
	}
}
