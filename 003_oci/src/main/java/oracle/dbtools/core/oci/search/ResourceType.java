package oracle.dbtools.core.oci.search;

/**
 * ResourceType
 *
 * Wraps the possible OCI resource types for use within the OCI Search Library
 * 
 * Exposes the resource types for constructing query details in a
 * ResourceQueryDetails object.
 *
 */
public enum ResourceType {

	/**
	 * Constant names must equal the service's resource type strings exactly, since SearchResult
	 * maps them with valueOf.
	 */
	DatabaseToolsConnection,

	ProtectedDatabase,

	RecoveryServiceSubnet,

	ProtectionPolicy;

}
