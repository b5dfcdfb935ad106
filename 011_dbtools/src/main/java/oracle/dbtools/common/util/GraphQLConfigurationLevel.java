package oracle.dbtools.common.util;

/**
 * Which parts of the GraphQL feature are on, the setting <code>feature.graphql</code>.
 */
public enum GraphQLConfigurationLevel {
	/** GraphQL and its GraphiQL page are on. */
	ENABLE_ALL,
	/** GraphQL is on, its GraphiQL page is off. */
	DISABLE_GRAPHIQL,
	/** GraphQL and its GraphiQL page are off. */
	DISABLE_ALL;
}
