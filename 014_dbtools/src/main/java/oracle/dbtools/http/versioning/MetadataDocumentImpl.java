/*
 * Immutable MetadataDocument filled from a Builder; the builder's setters may be called in any
 * order and none is required, so unset fields stay null.
 */
package oracle.dbtools.http.versioning;

import java.util.Objects;

/**
 * A metadata document.
 */
public final class MetadataDocumentImpl implements MetadataDocument {

	private final String name;
	private final String alias;
	private final String mediaType;
	private final String path;
	private final APIVersion introducedSince;

	/**
	 * Copies the builder's fields, so later calls on the same builder do not change documents
	 * already built.
	 */
	private MetadataDocumentImpl(Builder b) {
		this.name = b.name;
		this.alias = b.alias;
		this.mediaType = b.mediaType;
		this.path = b.path;
		this.introducedSince = b.introducedSince;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String alias() {
		return alias;
	}

	@Override
	public String mediaType() {
		return mediaType;
	}

	@Override
	public String path() {
		return path;
	}

	@Override
	public APIVersion introducedSince() {
		return introducedSince;
	}

	@Override
	public boolean equals(Object obj) {
		// Only another MetadataDocumentImpl can be equal, not some other MetadataDocument with the
		// same values.
		if (!(obj instanceof MetadataDocumentImpl)) {
			return false;
		}
		MetadataDocumentImpl other = (MetadataDocumentImpl) obj;
		// All five fields take part; introducedSince uses APIVersion.equals, so documents
		// introduced in 25.4 and in 25.4.0 match.
		return Objects.equals(name, other.name) && Objects.equals(alias, other.alias) && Objects.equals(mediaType, other.mediaType)
				&& Objects.equals(path, other.path) && Objects.equals(introducedSince, other.introducedSince);
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares; the version's hash ignores trailing
		// zeros, in step with its equality.
		return Objects.hash(name, alias, mediaType, path, introducedSince);
	}

	@Override
	public String toString() {
		return "MetadataDocument [name=" + name + ", path=" + path + "]";
	}

	public static final class Builder {
		private String name;
		private String alias;
		private String mediaType;
		private String path;
		private APIVersion introducedSince;

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder alias(String alias) {
			this.alias = alias;
			return this;
		}

		public Builder mediaType(String mediaType) {
			this.mediaType = mediaType;
			return this;
		}

		public Builder path(String path) {
			this.path = path;
			return this;
		}

		public Builder introducedSince(APIVersion introducedSince) {
			this.introducedSince = introducedSince;
			return this;
		}

		/**
		 * No field is checked, so a document with null fields can be built.
		 */
		public MetadataDocument build() {
			return new MetadataDocumentImpl(this);
		}
	}
}
