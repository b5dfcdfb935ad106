/*
 * Loads a resource bundle for the default locale into a singleton created when the class loads,
 * and exposes from, which wraps a message id and its arguments in a TranslatableMessage keyed to
 * this class.
 */
package src.main.java.oracle.dbtools.baas;

import java.util.Locale;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class BAASMessages {

	private static final String BUNDLE_NAME = "oracle.dbtools.baas.BAASMessages";

	private static final BAASMessages INSTANCE = new BAASMessages();
	private final ResourceBundle m_bundle;

	private BAASMessages() {
		m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(),
				BAASMessages.class.getClassLoader());
	}

	public static TranslatableMessage from(final String messageId,
			final Object... arguments) {
		return new TranslatableMessage(BAASMessages.class, messageId, "",
				arguments);
	}

}
