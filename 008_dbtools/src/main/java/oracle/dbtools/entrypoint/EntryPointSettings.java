/*
 * Defines the resource.templates.enabled configuration setting: a global boolean that defaults to
 * false, is marked deprecated, and takes its description from the entrypoint message bundle.
 */
package oracle.dbtools.entrypoint;

import jakarta.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class EntryPointSettings
{
    public static final String RESOURCE_TEMPLATES_ENABLED = "resource.templates.enabled";
	@Named(RESOURCE_TEMPLATES_ENABLED)
	private static final ConfigurationSetting _RESOURCE_TEMPLATES_ENABLED =
		ConfigurationSetting.setting(false, EntryPointMessages.from(EntryPointMessages.ResourceTemplatesDescription))
			.modify()
				.global(true)
				.status(ConfigurationStatus.DEPRECATED)
			.build()
	;

} // EntryPointSettings
