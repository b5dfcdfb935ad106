/*
 * Holds a provisioning request that Jackson builds from the JSON body, reading service_id, plan_id
 * and parameters and dropping unknown members. The instance id is not read from the body: package
 * code sets it from the request path after binding.
 */
package oracle.dbtools.dbapi.openservicebroker;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Map;

/**
 * The body of a request to provision a service instance, as the Open Service Broker API gives it:
 * the service and plan of the catalog, and the parameters of the instance. What the broker does not
 * use, such as the context of the platform, is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProvisioningRequest {

	@JsonProperty("service_id")
	private String serviceId;

	@JsonProperty("plan_id")
	private String planId;

	@JsonProperty("parameters")
	private Map<String, Object> parameters;

	/**
	 * This field has no JSON name. It is set only through the package-private setInstanceId.
	 */
	private String instanceId;

	public String getServiceId() {
		return serviceId;
	}

	public String getPlanId() {
		return planId;
	}

	/**
	 * The parameters of the instance, none when the request gives none.
	 */
	public Map<String, Object> getParameters() {
		// A request without parameters yields an empty map rather than null, so callers can
		// iterate without a null check. That empty map is immutable.
		return parameters == null ? Collections.emptyMap() : parameters;
	}

	/**
	 * The id of the instance, from the path of the request.
	 */
	public String getInstanceId() {
		return instanceId;
	}

	void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
}
