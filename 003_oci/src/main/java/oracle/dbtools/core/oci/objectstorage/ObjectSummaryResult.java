/*
 * Immutable snapshot of one Object Storage object's listing data, built only through the
 * package-private nested Builder. builder(ObjectSummary) copies fields from an SDK summary and
 * returns the Builder so callers can still add a status code before build(). Enum-valued archival
 * state and storage tier become their string values, and Date timestamps become Instant values.
 * The result exposes the values through getters only.
 */
package oracle.dbtools.core.oci.objectstorage;

import com.oracle.bmc.objectstorage.model.ObjectSummary;

import java.time.Instant;

public class ObjectSummaryResult {

	private final String archivalState;
	private final String etag;
	private final String md5;
	private final String name;
	/**
	 * Boxed so that a summary without a size stays null instead of becoming 0.
	 */
	private final Long objectSize;
	/**
	 * Primitive, so it reads 0 when statusCode() was never called on the Builder.
	 */
	private final int statusCode;
	private final String storageTier;
	private final Instant timeCreated;
	private final Instant timeModified;

	/**
	 * Each field is copied from the builder, so later setter calls on the same Builder don't
	 * change an instance already built.
	 */
	private ObjectSummaryResult(Builder builder) {
		this.archivalState = builder.archivalState;
		this.etag = builder.etag;
		this.md5 = builder.md5;
		this.name = builder.name;
		this.objectSize = builder.objectSize;
		this.statusCode = builder.statusCode;
		this.storageTier = builder.storageTier;
		this.timeCreated = builder.timeCreated;
		this.timeModified = builder.timeModified;
	}

	public String getArchivalState() {
		return archivalState;
	}

	public String getEtag() {
		return etag;
	}

	public String getMd5() {
		return md5;
	}

	public String getObjecttName() {
		return name;
	}

	public Long getObjectSize() {
		return objectSize;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStorageTier() {
		return storageTier;
	}

	public Instant getTimeCreated() {
		return timeCreated;
	}

	public Instant getTimeModified() {
		return timeModified;
	}

	/**
	 * Gets builder
	 *
	 * @return a new ObjectSummaryResult.Builder
	 */
	static Builder builder() {
		return new Builder();
	}

	/**
	 * Gets builder
	 *
	 * @return a new ObjectSummaryResult.Builder with the specified ObjectSummary
	 * summary information.
	 */
	static Builder builder(ObjectSummary objectSummary) {
		// Each nullable SDK field is checked before conversion, so a missing archival state, tier
		// or timestamp gives null rather than a NullPointerException. statusCode is not set here
		// and stays 0 unless the caller sets it.
		Builder builder = new Builder()
				.archivalState(objectSummary.getArchivalState() != null ? objectSummary.getArchivalState().getValue()
						: null)
				.etag(objectSummary.getEtag()).md5(objectSummary.getMd5()).name(objectSummary.getName())
				.objectSize(objectSummary.getSize())
				.storageTier(objectSummary.getStorageTier() != null ? objectSummary.getStorageTier().getValue() : null)
				.timeCreated(objectSummary.getTimeCreated() != null ? objectSummary.getTimeCreated().toInstant() : null)
				.timeModified(
						objectSummary.getTimeModified() != null ? objectSummary.getTimeModified().toInstant() : null);

		return builder;
	}

	static class Builder {

		private String archivalState;
		private String etag;
		private String md5;
		private String name;
		private Long objectSize;
		private int statusCode;
		private String storageTier;
		private Instant timeCreated;
		private Instant timeModified;

		/**
		 * May be called more than once; each call returns a new instance holding the Builder's
		 * values at that moment.
		 */
		public ObjectSummaryResult build() {
			return new ObjectSummaryResult(this);
		}

		/**
		 * Every setter stores its argument as given, null included, and returns this for chaining.
		 */
		public Builder archivalState(String archivalState) {
			this.archivalState = archivalState;
			return this;
		}

		public Builder etag(String etag) {
			this.etag = etag;
			return this;
		}

		public Builder md5(String md5) {
			this.md5 = md5;
			return this;
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder objectSize(Long objectSize) {
			this.objectSize = objectSize;
			return this;
		}

		public Builder statusCode(int statusCode) {
			this.statusCode = statusCode;
			return this;
		}

		public Builder storageTier(String storageTier) {
			this.storageTier = storageTier;
			return this;
		}

		public Builder timeCreated(Instant timeCreated) {
			this.timeCreated = timeCreated;
			return this;
		}

		public Builder timeModified(Instant timeModified) {
			this.timeModified = timeModified;
			return this;
		}

	}
}
