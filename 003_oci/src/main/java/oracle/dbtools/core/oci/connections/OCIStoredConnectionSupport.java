package oracle.dbtools.core.oci.connections;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.connections.util.StoredConnectionSupport;
import oracle.dbtools.core.oci.AuthenticationProvider;
import oracle.dbtools.core.oci.OCIClientException;
import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.core.oci.OCIProfiles;
import oracle.dbtools.core.oci.search.OCISearchClient;
import oracle.dbtools.core.oci.search.ResourceQuery;
import oracle.dbtools.core.oci.search.SearchResult;

/**
 * Supports searching for and storing OCI Database Tools connections.
 */
public class OCIStoredConnectionSupport extends StoredConnectionSupport
{
    /** Constraint matching Oracle database resources. */
    public static final ResourceQuery.ResourceQueryConstraint
            ORACLE_DATABASES = ResourceQuery.likeConstraint("type", "ORACLE_DATABASE");
    private final OCISearchClient searchClient;

    /**
     * Builder for instances of support for storing OCI search result based connections.
     */
    public static class Builder
    {
        private OCIProfile profile;
        private String region;
        private ConnectionStorage storage;

        private Builder()
        {
        }

        /**
         * Sets the OCI profile to search resources with.
         * @param profileName name of profile to use for OCI resource search.
         * @return this builder
         */
        public Builder ociProfile(String profileName)
        {
            // The profile is resolved now, so a bad name fails at the builder call rather than at
            // build().
            try
            {
                OCIProfiles profiles = OCIProfiles.builder().build();
                this.profile = profiles.getProfile(profileName);
                if (profile == null)
                {
                    // Thrown inside the try but not caught there, since only IOException is
                    // caught.
                    throw OCIClientException.of("Profile " + profileName + " does not exist");
                }
                return this;
            }
            catch (IOException ioex)
            {
                throw OCIClientException.of(ioex);
            }
        }

        /**
         * Sets the region for OCI resource search.
         * @param region the region for OCI resource search.
         * @return this builder
         */
        public Builder ociRegion(String region)
        {
            this.region = region;
            return this;
        }

        /**
         * Sets the connection storage to store connection definitions. Defaults to <code>ConnectionStorage.instance()</code>
         * if not specified.
         * @param storage to store connection.
         * @return this builder
         */
        public Builder connectionStorage(ConnectionStorage storage)
        {
            this.storage = storage;
            return this;
        }

        /**
         * Builds the support instance.
         * @return the new support instance.
         */
        public OCIStoredConnectionSupport build()
        {
            return new OCIStoredConnectionSupport(this);
        }
    }

    /**
     * Creates a builder support for OCI connection search and storage.
     * @return a new OCI Stored Connection Support builder.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    private OCIStoredConnectionSupport(Builder builder)
    {
        // Without an explicit storage the shared ConnectionStorage.instance() is used.
        super(builder.storage != null ? builder.storage : ConnectionStorage.instance());
        // Profile and region may both still be null if the setters were never called.
        this.searchClient = OCISearchClient.of(builder.profile, builder.region);
    }

    /**
     * Gets a list of all available OCI Connection resources.
     * @return a list of all available OCI Connection resources.
     */
    public Collection<SearchResult> listConnections()
    {
        return listConnections(ResourceQuery.unconstrained());
    }

    /**
     * Gets a list of available OCI Connection resources for a specified constraint, or filter.
     * @param constraint to limit the list of connections.
     * @return the list of available OCI Connection matching the specified constraint/filter
     */
    public Collection<SearchResult> listConnections(ResourceQuery.ResourceQueryConstraint constraint)
    {
        // Every query is limited to Database Tools resources; the constraint narrows it further.
        ResourceQuery query = ResourceQuery.databaseToolsQuery(constraint);
        return this.searchClient.listResources(query);
    }

    /**
     * Gets a connection definition for an OCI Connection search result.
     * @param result OCI Connection search result object.
     * @return the connection definition.
     */
    public ConnectionDefinition createConnectionDefinition(SearchResult result)
    {
        return createConnectionDefinition(result, result.getDisplayName());
    }

    /**
     * Gets a connection definition for an OCI Connection search result with a user specified name.
     * @param result OCI Connection search result object.
     * @param nameOverride name for the connection. Use of a unique name (other than <code>null</code>) is strongly
     *                     suggested.
     * @return the connection definition.
     */
    public ConnectionDefinition createConnectionDefinition(SearchResult result, String nameOverride)
    {
        AuthenticationProvider authenticationProvider = searchClient.getAuthenticationProvider();
        ConfigurationProperties.Builder builder =
                ConfigurationProperties.builder()
                        .set("name", nameOverride)
                        .set("type", "OCI_DBTOOLS");

        // The search client's authentication method is recorded so OCIHelperFactory can reproduce
        // it when connecting.
        builder = builder.set("ociAuthenticationMethod", authenticationProvider.getAuthenticationType());
        // Only profile authentication stores a profile name; instance principal needs none.
        if (Objects.equals(authenticationProvider.getAuthenticationType(), "PROFILE"))
        {
            builder = builder.set("ociProfile", authenticationProvider.getAuthenticationProperty("ProfileName"));
        }

        // The region of the search client is stored so later connections hit the same region, even
        // one the profile does not default to.
        builder = builder.set("ociRegion", searchClient.getRegion())
                         .set("databaseToolsConnectionId", result.getResourceId());

        ConfigurationProperties configurationProperties = builder.build();
        // Each call gets a new unique identifier, so storing the same result twice yields two
        // distinct definitions.
        return ConnectionDefinition.builder(ConnectionIdentifiers.createUniqueIdentifier())
                .dbtoolsProperties(configurationProperties)
                .build();
    }

    /**
     * Stores the specified OCI connection search result to connection storage using the default name, which is the
     * DisplayName in the search result.
     * @param result to store
     */
    public void storeConnection(SearchResult result)
    {
        storeConnection(result, null);
    }

    /**
     * Stores the specified OCI connection search result with a user specified name to connection storage.
     * @param result to store
     * @param nameOverride name for the connection, or <code>null</code> to use the DisplayName in the search result.
     */
    public void storeConnection(SearchResult result, String nameOverride)
    {
        ConnectionDefinition definition =
                ( nameOverride != null ? createConnectionDefinition(result, nameOverride) : createConnectionDefinition(result));
        storeConnection(definition);
    }
}
