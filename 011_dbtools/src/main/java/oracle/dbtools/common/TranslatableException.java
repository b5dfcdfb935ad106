package oracle.dbtools.common;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * An exception whose message can be shown in the user's language.
 */
public interface TranslatableException {
	/**
	 * @return the message of the exception
	 */
	Translatable getTranslatableMessage();
}
