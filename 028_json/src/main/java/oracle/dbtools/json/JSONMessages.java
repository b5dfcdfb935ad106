/*
 * Builds translatable messages from the JSON library's bundle; the class has no instances.
 */
package oracle.dbtools.json;

import oracle.dbtools.common.TranslatableMessage;

/**
 * The message bundle of the JSON library, <code>oracle/dbtools/json/JSONMessages.properties</code>.
 */
final class JSONMessages {
	private JSONMessages() {
	}

	/**
	 * @return the message of the key, translated when shown
	 */
	static TranslatableMessage from(String messageId, Object... arguments) {
		// The message keeps the key and the arguments and is looked up against the bundle of this
		// class.
		return new TranslatableMessage(JSONMessages.class, messageId, "", arguments);
	}
}
