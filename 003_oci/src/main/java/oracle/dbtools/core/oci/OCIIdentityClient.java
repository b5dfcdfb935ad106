/*
 * Queries the identity service about the tenancy of the configured authentication provider: its
 * subscribed regions, child compartment names, and compartments keyed by id. Each method reads the
 * tenant id or compartment id, stops with IllegalStateException when it is null, builds a request,
 * runs it through executeRequest and maps the response items to small results. The IdentityClient
 * is created once in the constructor and reused.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.identity.IdentityClient;
import com.oracle.bmc.identity.model.Compartment;
import com.oracle.bmc.identity.model.RegionSubscription;
import com.oracle.bmc.identity.requests.ListCompartmentsRequest;
import com.oracle.bmc.identity.requests.ListRegionSubscriptionsRequest;
import com.oracle.bmc.identity.responses.ListCompartmentsResponse;
import com.oracle.bmc.identity.responses.ListRegionSubscriptionsResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class OCIIdentityClient extends OCIClient {

	private final IdentityClient client;

	/**
	 * Read-only view over one RegionSubscription that exposes only its region name and home-region
	 * flag.
	 */
	public static final class RegionIdentifier {

		private final RegionSubscription regionSubscription;

		private RegionIdentifier ( RegionSubscription subscription ) {
			this.regionSubscription = subscription;
		}

		public String getRegionName () {
			return regionSubscription.getRegionName();
		}

		public boolean isHomeRegion () {
			return regionSubscription.getIsHomeRegion();
		}

	}

	public static final class Builder extends OCIClient.Builder<Builder, OCIIdentityClient> {

		private Builder ( AuthenticationProvider profile ) {
			super( profile );
		}

		@Override
		public OCIIdentityClient build () {
			return new OCIIdentityClient( this );
		}

	}

	/**
	 * Takes an OCIProfile, which implements AuthenticationProvider, whereas the database and
	 * secrets clients accept any AuthenticationProvider.
	 */
	public static OCIIdentityClient.Builder builder ( OCIProfile profile ) {
		return new OCIIdentityClient.Builder( profile );
	}

	private OCIIdentityClient ( OCIIdentityClient.Builder builder ) {
		super( builder );
		client = createClient( IdentityClient.builder() );
	}

	public List<RegionIdentifier> listRegions () throws IOException {
		final String tenantId = getAuthenticationProvider().getTenantId();
		if ( tenantId == null ) {
			throw new IllegalStateException( "Current tenancy is not configured" );
		}
		final ListRegionSubscriptionsRequest request = ListRegionSubscriptionsRequest.builder().tenancyId( tenantId )
				.build();
		final ListRegionSubscriptionsResponse response = executeRequest( () -> client.listRegionSubscriptions( request ) );
		// Produces one RegionIdentifier per subscription, in the order the response lists them.
		return response.getItems().stream().map( RegionIdentifier::new ).collect( Collectors.toList() );
	}

	public List<String> listCompartments () throws IOException {
		final String tenantId = getAuthenticationProvider().getTenantId();
		if ( tenantId == null ) {
			throw new IllegalStateException( "Current tenancy is not configured" );
		}
		final ListCompartmentsRequest request = ListCompartmentsRequest.builder().compartmentId( tenantId ).build();
		final ListCompartmentsResponse response = executeRequest( () -> client.listCompartments( request ) );
		// Only the compartment names are kept, so two compartments with the same name would appear
		// twice and their ids are lost; getCompartmentMap keeps the ids.
		return response.getItems().stream().map( Compartment::getName ).collect( Collectors.toList() );
	}

	public Map<String, OCICompartment> getCompartmentMap () {
		final String tenantId = getAuthenticationProvider().getTenantId();
		// A missing tenancy arrives here as null and is rejected by the overload below.
		return getCompartmentMap( tenantId );
	}

	/**
	 * Lists the compartments inside the given compartment, which need not be the tenancy.
	 */
	public Map<String, OCICompartment> getCompartmentMap (String compartmentId) {
		if ( compartmentId == null ) {
			throw new IllegalStateException( "Current tenancy is not configured" );
		}
		final ListCompartmentsRequest request = ListCompartmentsRequest.builder().compartmentId( compartmentId ).build();
		final ListCompartmentsResponse response = executeRequest( () -> client.listCompartments( request ) );
		return response.getItems().stream().map( p -> {
			return OCICompartment.builder().id( p.getId() ).compartmentID( p.getCompartmentId() ).displayName( p.getName() ).build();
		} ).collect( Collectors.toMap( OCIObject::getResourceId, Function.identity() ) );
	}

}
