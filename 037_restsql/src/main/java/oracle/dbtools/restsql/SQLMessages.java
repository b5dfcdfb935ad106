package oracle.dbtools.restsql;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Anchors the SQLMessages resource bundle of the texts of REST-enabled SQL.
 */
public final class SQLMessages {

	private SQLMessages() {
	}

	/**
	 * A TranslatableMessage for messageId in this bundle.
	 */
	public static TranslatableMessage from(String messageId, Object... arguments) {
		return new TranslatableMessage(SQLMessages.class, messageId, "", arguments);
	}
}
