package oracle.dbtools.common.headers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.Properties;

/**
 * The version of an HTTP resource: its entity tag, and when known the time it was last modified.
 * Two versions match when their entity tags are equal.
 */
public final class HttpEntityVersion {

	/** The version of a resource whose version is not known. */
	public static final HttpEntityVersion NO_VERSION = new HttpEntityVersion(null, null);

	/** The file a version is written to in a folder. */
	static final String VERSION_FILE = ".entity-version";

	private static final String ETAG = "etag";
	private static final String LAST_MODIFIED = "lastModified";

	private final String etag;
	private final Instant lastModified;

	/**
	 * @param etag         the entity tag, without quotes
	 * @param lastModified when the resource was last modified, may be <code>null</code>
	 */
	public HttpEntityVersion(String etag, Instant lastModified) {
		this.etag = etag;
		this.lastModified = lastModified;
	}

	/**
	 * @param etag the value of an <code>ETag</code> header, such as <code>W/"abc"</code>
	 * @return the version of the tag
	 */
	public static HttpEntityVersion parse(String etag) {
		if (etag == null) {
			return NO_VERSION;
		}
		String tag = etag.trim();
		if (tag.startsWith("W/")) {
			tag = tag.substring(2);
		}
		if (tag.length() >= 2 && tag.startsWith("\"") && tag.endsWith("\"")) {
			tag = tag.substring(1, tag.length() - 1);
		}
		return new HttpEntityVersion(tag, null);
	}

	/**
	 * @return the version written in the folder, or <code>null</code> if none was written
	 */
	public static HttpEntityVersion read(Path folder) throws IOException {
		Path file = folder.resolve(VERSION_FILE);
		if (!Files.isRegularFile(file)) {
			return null;
		}
		Properties props = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			props.load(in);
		}
		Instant lastModified = null;
		String modified = props.getProperty(LAST_MODIFIED);
		if (modified != null) {
			try {
				lastModified = Instant.parse(modified);
			} catch (DateTimeParseException e) {
				// an unreadable time is not known
			}
		}
		return new HttpEntityVersion(props.getProperty(ETAG), lastModified);
	}

	/**
	 * Writes the version in the folder.
	 */
	public void write(Path folder) throws IOException {
		Properties props = new Properties();
		if (etag != null) {
			props.setProperty(ETAG, etag);
		}
		if (lastModified != null) {
			props.setProperty(LAST_MODIFIED, lastModified.toString());
		}
		try (OutputStream out = Files.newOutputStream(folder.resolve(VERSION_FILE))) {
			props.store(out, null);
		}
	}

	/**
	 * @return the entity tag, or <code>null</code> when not known
	 */
	public String etag() {
		return etag;
	}

	/**
	 * @return when the resource was last modified, or <code>null</code> when not known
	 */
	public Instant lastModified() {
		return lastModified;
	}

	/**
	 * @return true if the other version has the same entity tag; an unknown version (<code>null</code>
	 *         or {@link #NO_VERSION}) only matches another unknown version
	 */
	public boolean matches(HttpEntityVersion other) {
		String otherTag = other == null ? null : other.etag;
		return Objects.equals(etag, otherTag);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HttpEntityVersion)) {
			return false;
		}
		HttpEntityVersion other = (HttpEntityVersion) obj;
		return Objects.equals(etag, other.etag) && Objects.equals(lastModified, other.lastModified);
	}

	@Override
	public int hashCode() {
		return Objects.hash(etag, lastModified);
	}

	@Override
	public String toString() {
		return etag == null ? "<none>" : '"' + etag + '"';
	}
}
