/*
 * Declares the setting feature.graphql. It takes a GraphQLConfigurationLevel that defaults to
 * ENABLE_ALL, and its description comes from GraphQLMessages.
 */
package oracle.dbtools.graphql;

import jakarta.inject.Named;

import oracle.dbtools.common.util.GraphQLConfigurationLevel;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The settings of the GraphQL feature.
 */
@Provides
public abstract class GraphQLSettings {

	/**
	 * The constructor is private, so the class only declares settings and is never instantiated.
	 */
	private GraphQLSettings() {
	}

	public static final String FEATURE_GRAPHQL = "feature.graphql";

	/**
	 * Which parts of GraphQL are on; all of them unless set otherwise.
	 */
	@Named(FEATURE_GRAPHQL)
	private static final ConfigurationSetting _FEATURE_GRAPHQL = ConfigurationSetting.setting(GraphQLConfigurationLevel.class,
			GraphQLConfigurationLevel.ENABLE_ALL, GraphQLMessages.from(GraphQLMessages.GRAPHQL_CONFIGURATION_LEVEL_DESCRIPTION));
}
