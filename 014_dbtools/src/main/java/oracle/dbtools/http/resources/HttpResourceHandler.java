/*
 * Maps a request path to a resource name below a base path and streams that resource out, with a
 * media type chosen from its extension. service first lets EntityTags.etag decide and calls doGet
 * only when it returns true. resourceName is the one place that turns the path into a name and
 * refuses anything outside the base path. mediaType depends on the name alone.
 */
package oracle.dbtools.http.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.servlet.EntityTags;
import oracle.dbtools.plugin.api.servlet.HasGetMethod;

/**
 * Serves static resources: the path of a request below the handler's base path names the resource
 * (a folder names its {@code index.html}). Responses carry an entity tag, so a GET whose
 * If-None-Match names the current tag is answered 304 Not Modified.
 */
public class HttpResourceHandler implements HasGetMethod {

	private static final String INDEX = "index.html";

	private static final Map<String, String> MEDIA_TYPES = Map.ofEntries(
			Map.entry("css", "text/css"),
			Map.entry("js", "application/javascript"),
			Map.entry("mjs", "application/javascript"),
			Map.entry("json", "application/json"),
			Map.entry("map", "application/json"),
			Map.entry("svg", "image/svg+xml"),
			Map.entry("woff", "font/woff"),
			Map.entry("woff2", "font/woff2"),
			Map.entry("ttf", "font/ttf"),
			Map.entry("ico", "image/x-icon"),
			Map.entry("html", "text/html"),
			// a page named without an extension, such as sign-in/success
			Map.entry("", "text/html"),
			Map.entry("htm", "text/html"),
			Map.entry("txt", "text/plain"),
			Map.entry("png", "image/png"),
			Map.entry("jpg", "image/jpeg"),
			Map.entry("jpeg", "image/jpeg"),
			Map.entry("gif", "image/gif"));

	private final EntityTags entityTags;
	private final Resources resources;
	private final String basePath;

	HttpResourceHandler(EntityTags entityTags, Resources resources, String basePath) {
		this.entityTags = entityTags;
		this.resources = resources;
		this.basePath = basePath;
	}

	/**
	 * Answers the request with the resource it names.
	 *
	 * @throws NotFoundException if there is no such resource
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// A false return leaves the response to whatever etag has already done.
		if (entityTags.etag(request, response, this)) {
			doGet(request, response);
		}
	}

	/**
	 * Writes the resource the request names, without entity tag handling.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String name = resourceName(request);
		Resource resource = name == null ? null : resources.get(name);
		// A name refused by resourceName and a name with no resource both end as a
		// NotFoundException without reasons.
		if (resource == null) {
			throw new NotFoundException();
		}
		response.setContentType(mediaType(name));
		// The content type is set before the stream is opened. Try-with-resources accepts a null
		// stream, so the null check inside still runs and also answers 404.
		try (InputStream in = resource.inputStream()) {
			if (in == null) {
				throw new NotFoundException();
			}
			OutputStream out = response.getOutputStream();
			in.transferTo(out);
		}
	}

	/**
	 * The name of the resource the request names, or null when the request is not under the base
	 * path or tries to leave it.
	 */
	String resourceName(HttpServletRequest request) {
		String path = UriRequest.uriRequest(request).getPathInfo();
		if (path == null) {
			return null;
		}
		// Leading slashes are stripped before matching, so //_/jet/a.js is treated like
		// /_/jet/a.js.
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		if (!basePath.isEmpty()) {
			if (path.equals(basePath)) {
				path = "";
			} else if (path.startsWith(basePath + "/")) {
				path = path.substring(basePath.length() + 1);
			} else {
				return null;
			}
		}
		for (String segment : path.split("/")) {
			// Any . or .. segment rejects the whole path, so /_/jet/../x yields null.
			if (segment.equals("..") || segment.equals(".")) {
				return null;
			}
		}
		// A folder, meaning an empty path or one ending in a slash, names its index.html: dir/
		// becomes dir/index.html.
		if (path.isEmpty() || path.endsWith("/")) {
			path = path + INDEX;
		}
		return path;
	}

	static String mediaType(String name) {
		int dot = name.lastIndexOf('.');
		// Example: a/b.JS gives js and application/javascript, while sign-in/success has no dot
		// and gives text/html.
		String extension = dot == -1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
		String type = MEDIA_TYPES.get(extension);
		if (type == null) {
			// An extension that the map lacks falls back to URLConnection's guess from the name,
			// and then to application/octet-stream.
			type = URLConnection.guessContentTypeFromName(name);
		}
		return type == null ? "application/octet-stream" : type;
	}

	@Override
	public String toString() {
		return "HttpResourceHandler [basePath=" + basePath + ", resources=" + resources + "]";
	}
}
