/*
 * Runs OCI Resource Search queries for a given profile. Instances come from builder(profile) or
 * of(profile, region), and the inherited OCIClient setup runs first in the constructor. The SDK
 * search client is then pointed at the endpoint that setup reports, if any. listResources sends
 * the query text as a structured search and turns each returned ResourceSummary into a
 * SearchResult.
 */
package oracle.dbtools.core.oci.search;

import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.resourcesearch.ResourceSearchClient;
import com.oracle.bmc.resourcesearch.model.ResourceSummary;
import com.oracle.bmc.resourcesearch.model.SearchDetails;
import com.oracle.bmc.resourcesearch.model.StructuredSearchDetails;
import com.oracle.bmc.resourcesearch.requests.SearchResourcesRequest;
import com.oracle.bmc.resourcesearch.responses.SearchResourcesResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.dbtools.core.oci.OCIClient;
import oracle.dbtools.core.oci.OCIProfile;

/**
 * OCI Search Client
 */
public class OCISearchClient extends OCIClient {

	/**
	 * Field initializers run after super(builder) returns and before the constructor body, so this
	 * client already exists when the constructor overrides its endpoint.
	 */
	private final ResourceSearchClient searchClient = createClient(ResourceSearchClient.builder());

	public static final class Builder extends OCIClient.Builder<Builder, OCISearchClient> {

		private Builder(OCIProfile profile) {
			super(profile);
		}

		@Override
		public OCISearchClient build() {
			return new OCISearchClient(this);
		}

	}

	public static Builder builder(OCIProfile profile) {
		return new Builder(profile);
	}

	public static OCISearchClient of(OCIProfile profile, String regionName) {
		Builder builder = builder(profile);
		// A null region leaves whatever region the inherited Builder already holds.
		if (regionName != null) {
			builder.region(regionName);
		}
		return builder.build();
	}

	private OCISearchClient(Builder builder) {
		super(builder);
		String endpoint = getEndpoint();
		// With no endpoint from the base class, the SDK client keeps its own default endpoint.
		if (endpoint != null) {
			searchClient.setEndpoint(endpoint);
		}
	}

	public Collection<SearchResult> listResources(ResourceQuery query) {
		Collection<SearchResult> results = new ArrayList<>();
		// MatchingContextType.None asks the service for results without match-highlighting
		// context.
		SearchDetails searchDetails = StructuredSearchDetails.builder()
				.matchingContextType(SearchDetails.MatchingContextType.None).query(query.getQuery()).build();
		SearchResourcesRequest searchRequest = SearchResourcesRequest.builder()
				.searchDetails(searchDetails).build();
		SearchResourcesResponse response;
		try {
			// SDK service errors are rethrown through the inherited wrap instead of escaping as
			// BmcException.
			response = searchClient.searchResources(searchRequest);
		} catch (final BmcException be) {
			throw wrap(be);
		}
		List<ResourceSummary> items = response.getResourceSummaryCollection().getItems();
		// Each summary yields exactly one SearchResult. SearchResult.builder throws
		// IllegalArgumentException if a returned type name is not a ResourceType constant.
		results.addAll(items.stream().flatMap(item -> {
			return Stream.of(SearchResult.builder(item).build());
		}).collect(Collectors.toList()));
		return results;
	}

}
