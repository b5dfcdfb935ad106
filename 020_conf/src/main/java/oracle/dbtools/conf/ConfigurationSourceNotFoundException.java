/*
 * Unrecoverable error raised when the config.source setting has no value, carrying a translatable
 * message keyed ConfigSource.0.
 */
package oracle.dbtools.conf;

import oracle.dbtools.common.CommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.version.Version;

public class ConfigurationSourceNotFoundException extends UnrecoverableException {

	private static final long serialVersionUID = 1707882129812716777L;

	/**
	 * The default text fills {0} with the setting name and {1} with the product abbreviation from
	 * the given Version.
	 */
	public ConfigurationSourceNotFoundException(Version version) {
		super(new TranslatableMessage(CommonMessages.class, "ConfigSource.0",
				"No value for the {0} setting was found. {1} will not function until this setting has been configured correctly.", new Object[] {
				"config.source", version.getProductAbbreviation(), "configSource", version.getProductName() }));
	}

}
