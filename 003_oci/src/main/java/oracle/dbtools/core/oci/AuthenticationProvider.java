/*
 * Contract for a source of OCI SDK credentials, its type label and tenant id; extra named
 * properties are null unless an implementation overrides the default.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;

public interface AuthenticationProvider {
	public AbstractAuthenticationDetailsProvider getAuthenticationProvider();
	public String getAuthenticationType();
	public String getTenantId();
	public default String getAuthenticationProperty(String key) {
		return null;
	}
}
