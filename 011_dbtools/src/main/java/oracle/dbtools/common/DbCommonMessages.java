/*
 * Builds translatable messages from the database common library's bundle, leaving formatting until
 * the message is rendered.
 */
package oracle.dbtools.common;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * The message bundle of the database common library,
 * <code>oracle/dbtools/common/DbCommonMessages.properties</code>.
 */
public final class DbCommonMessages {
	private DbCommonMessages() {
	}

	/**
	 * @return the message of the key, formatted with the arguments when it is rendered
	 */
	public static TranslatableMessage from(String messageId, Object... arguments) {
		// The default text is empty, so no fallback text is supplied here.
		return new TranslatableMessage(DbCommonMessages.class, messageId, "", arguments);
	}
}
