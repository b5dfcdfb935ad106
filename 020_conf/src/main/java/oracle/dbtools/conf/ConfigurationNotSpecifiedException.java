/*
 * Builds a translatable error that names the two settings able to give the configuration location
 * and the product that cannot work without one.
 */
package oracle.dbtools.conf;

import oracle.dbtools.common.CommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.version.Version;

/**
 * Raised when a configuration is required but no configuration location was given.
 */
public class ConfigurationNotSpecifiedException extends UnrecoverableException {

	private static final long serialVersionUID = -3069386153497151432L;

	public ConfigurationNotSpecifiedException(Version version) {
		// The three arguments fill {0}, {1} and {2} in order: the configuration URL setting, the
		// configuration folder setting, then the product name taken from version; the key
		// ConfigNotSpecified.0 picks the translated text, and the English text is given alongside
		// it.
		super(new TranslatableMessage(CommonMessages.class, "ConfigNotSpecified.0",
				"No value for the {0} or {1} setting was found. {2} will not function until one of them is configured.",
				new Object[] { ConfigurationContext.CONFIG_URL_PROP, ConfigurationContext.CONFIG_DIR_PROP,
						version.getProductName() }));
	}
}
