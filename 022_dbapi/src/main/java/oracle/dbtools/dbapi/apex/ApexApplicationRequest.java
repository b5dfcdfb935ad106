/*
 * Holds an immutable request built through Builder, which Jackson also uses to read JSON. Under
 * withPrefix set, setApplicationId maps to the property applicationId and setWorkspaceName to
 * workspaceName, and build() produces the request. The self-typed Builder lets subclass builders
 * chain their own setters.
 */
package oracle.dbtools.dbapi.apex;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A request about an APEX application: the workspace it belongs to and its id.
 */
@JsonDeserialize(builder = ApexApplicationRequest.Builder.class)
public class ApexApplicationRequest {

	/**
	 * Copies the builder's values, so later changes to the builder do not reach this request.
	 */
	public ApexApplicationRequest(Builder<?> builder) {
		this.workspaceName = builder.workspaceName;
		this.applicationId = builder.applicationId;
	}

	/**
	 * The application id, or null when a new id is to be given.
	 */
	public String getApplicationId() {
		return applicationId;
	}

	public String getWorkspaceName() {
		return workspaceName;
	}

	private final String applicationId;
	private final String workspaceName;

	/**
	 * Builds requests; subclasses' builders keep their own type through chained calls.
	 */
	@JsonPOJOBuilder(withPrefix = "set")
	public static class Builder<T extends Builder<T>> {

		public Builder() {
		}

		/**
		 * Starts with the values of an existing request.
		 */
		public Builder(ApexApplicationRequest request) {
			// Copying both values lets a new request be derived from an existing one without
			// touching the original.
			this.workspaceName = request.getWorkspaceName();
			this.applicationId = request.getApplicationId();
		}

		/**
		 * Either field may still be null here; build does not check them.
		 */
		public ApexApplicationRequest build() {
			return new ApexApplicationRequest(this);
		}

		@SuppressWarnings("unchecked")
		public T setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			// The unchecked cast returns the subclass builder type; it holds when each subclass
			// declares itself as T.
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setWorkspaceName(String workspaceName) {
			this.workspaceName = workspaceName;
			return (T) this;
		}

		private String applicationId;
		private String workspaceName;
	}
}
