/*
 * Supplies OCI credentials from the SDK's instance principals provider, with a tenant id fixed by
 * the builder. Each instance builds its own SDK provider when it is constructed and returns that
 * same object on every call afterwards.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.InstancePrincipalsAuthenticationDetailsProvider;

public final  class InstancePrincipalProvider implements AuthenticationProvider {
	public static final String INSTANCE_PRINCIPAL_TYPE = "INSTANCE_PRINCIPAL";
    private final String tenantId;
	/**
	 * Built eagerly as a field initializer, so every build() call creates a new SDK provider
	 * before the tenant id is assigned.
	 */
	private final InstancePrincipalsAuthenticationDetailsProvider provider = InstancePrincipalsAuthenticationDetailsProvider.builder().build();
	
    public final static class Builder {
		private String tenantId;

    	private Builder() {}
    	
    	public Builder tenantId(String tenantId) {
    		this.tenantId = tenantId;
    		return this;
    	}
    	
    	public InstancePrincipalProvider build() {
    		return new InstancePrincipalProvider(this);
    	}
    }
    
    public static Builder builder() {
    	return new Builder();
    }
    
    private InstancePrincipalProvider(Builder builder) {
		// Stays null if the builder's tenantId was never called.
		this.tenantId = builder.tenantId;
	}
	
	@Override
	public AbstractAuthenticationDetailsProvider getAuthenticationProvider() {
		return this.provider;
	}

	@Override
	public String getTenantId() {
		return this.tenantId;
	}

	@Override
	public String getAuthenticationType() {
		return INSTANCE_PRINCIPAL_TYPE;
	}
}
