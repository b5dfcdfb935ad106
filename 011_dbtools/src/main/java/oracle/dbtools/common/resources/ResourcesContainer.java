/*
 * Narrows a parent Resources to the resources under one base path by joining the base and the
 * requested path and asking the parent. The Builder normalizes the base once, so get only strips
 * leading slashes from the path before joining. The base is either empty or ends in exactly one
 * slash, so the join never doubles a separator.
 */
package oracle.dbtools.common.resources;

import java.util.Objects;

/**
 * The resources under a base path of other resources: <code>get("a.html")</code> with base
 * <code>ui/</code> is the resource <code>ui/a.html</code> of the underlying resources.
 */
public final class ResourcesContainer implements Resources {
	private final Resources parent;
	private final String base;

	private ResourcesContainer(Resources parent, String base) {
		this.parent = parent;
		this.base = base;
	}

	/**
	 * @return a builder of resources under a base path of <code>parent</code>
	 */
	public static Builder builder(Resources parent) {
		return new Builder(parent);
	}

	@Override
	public Resource get(String path) {
		// A null path finds nothing, rather than failing in the join.
		if (path == null) {
			return null;
		}
		String relative = path;
		// Stripping the slashes keeps the join clean, so /a.html with base ui/ asks the parent for
		// ui/a.html, not ui//a.html.
		while (relative.startsWith("/")) {
			relative = relative.substring(1);
		}
		return parent.get(base + relative);
	}

	/**
	 * @return the base path, empty or ending in <code>/</code>
	 */
	public String base() {
		return base;
	}

	@Override
	public String toString() {
		return "ResourcesContainer [base=" + base + ", parent=" + parent + "]";
	}

	/**
	 * Builds a {@link ResourcesContainer}.
	 */
	public static final class Builder {
		private final Resources parent;
		private String base = "";

		private Builder(Resources parent) {
			// A null parent is rejected when the builder is created, not later in get.
			this.parent = Objects.requireNonNull(parent);
		}

		/**
		 * @param base the base path; a missing trailing <code>/</code> is added, a leading one
		 *             dropped
		 */
		public Builder base(String base) {
			// A null base counts as empty, and the base is trimmed and its leading slashes
			// dropped, so "  /ui  " becomes ui/.
			String b = base == null ? "" : base.trim();
			while (b.startsWith("/")) {
				b = b.substring(1);
			}
			// An empty base stays empty, so get passes paths straight to the parent.
			if (!b.isEmpty() && !b.endsWith("/")) {
				b = b + "/";
			}
			this.base = b;
			return this;
		}

		public ResourcesContainer build() {
			return new ResourcesContainer(parent, base);
		}
	}
}
