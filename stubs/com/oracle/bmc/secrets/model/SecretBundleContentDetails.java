// Stands in for the OCI Java SDK's com.oracle.bmc.secrets.model.SecretBundleContentDetails: the
// content of a secret bundle, of the kind its contentType names.
package com.oracle.bmc.secrets.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "contentType", defaultImpl = SecretBundleContentDetails.class)
@JsonSubTypes({ @JsonSubTypes.Type(value = Base64SecretBundleContentDetails.class, name = "BASE64") })
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecretBundleContentDetails {
}
