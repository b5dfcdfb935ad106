package oracle.dbtools.common.headers;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The names of response headers that handler code may not set, because the server manages them:
 * the hop-by-hop headers of the connection. Names are matched case-insensitively.
 */
public final class IgnoredResponseHeaders {
	private static final IgnoredResponseHeaders INSTANCE = new Builder(new TreeSet<>())
			.ignore("Connection", "Keep-Alive", "Proxy-Connection", "TE", "Trailer", "Transfer-Encoding", "Upgrade")
			.build();

	/**
	 * @return the headers ignored by default
	 */
	public static IgnoredResponseHeaders getInstance() {
		return INSTANCE;
	}

	public static final class Builder {
		private final Set<String> names;

		private Builder(Set<String> names) {
			this.names = new TreeSet<>(names);
		}

		/**
		 * Ignores these headers as well.
		 */
		public Builder ignore(CharSequence... headers) {
			for (CharSequence header : headers) {
				names.add(key(header));
			}
			return this;
		}

		public IgnoredResponseHeaders build() {
			return new IgnoredResponseHeaders(names);
		}
	}

	private final Set<String> names;

	private IgnoredResponseHeaders(Set<String> names) {
		this.names = new TreeSet<>(names);
	}

	/**
	 * @return whether a response header of this name is ignored
	 */
	public boolean isIgnored(CharSequence header) {
		return header != null && names.contains(key(header));
	}

	/**
	 * @return a builder holding these names
	 */
	public Builder modify() {
		return new Builder(names);
	}

	@Override
	public String toString() {
		return names.toString();
	}

	private static String key(CharSequence header) {
		return header.toString().trim().toLowerCase(Locale.ROOT);
	}
}
