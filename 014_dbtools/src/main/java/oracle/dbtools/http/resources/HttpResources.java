/*
 * Holds the EntityTags service and hands it to each Builder, which collects a normalized base path
 * and builds an HttpResourceHandler over one Resources set. basePath is optional; the default
 * empty path makes the handler take every request path as a resource name.
 */
package oracle.dbtools.http.resources;

import jakarta.inject.Inject;

import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.servlet.EntityTags;

/**
 * Makes handlers that serve a set of static resources over HTTP.
 */
@Provides
public class HttpResources {

	private final EntityTags entityTags;

	@Inject
	public HttpResources(EntityTags entityTags) {
		this.entityTags = entityTags;
	}

	/**
	 * Starts a handler serving the given resources.
	 */
	public Builder serve(Resources resources) {
		return new Builder(entityTags, resources);
	}

	public static final class Builder {
		private final EntityTags entityTags;
		private final Resources resources;
		private String basePath = "";

		private Builder(EntityTags entityTags, Resources resources) {
			this.entityTags = entityTags;
			this.resources = resources;
		}

		/**
		 * The path below the context path the resources are served under, e.g. {@code _/jet}: the
		 * request {@code /_/jet/a/b.js} is answered with the resource {@code a/b.js}.
		 */
		public Builder basePath(String basePath) {
			String path = basePath == null ? "" : basePath;
			// Leading and trailing slashes are trimmed so the value matches the form resourceName
			// compares against: /_/jet/ and _/jet both become _/jet, and null becomes the empty
			// path.
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			while (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			this.basePath = path;
			return this;
		}

		public HttpResourceHandler build() {
			return new HttpResourceHandler(entityTags, resources, basePath);
		}
	}
}
