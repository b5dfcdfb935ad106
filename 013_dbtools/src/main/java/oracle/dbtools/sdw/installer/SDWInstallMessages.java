/*
 * Looks up install step messages in one resource bundle, loaded for the default locale when the
 * class is first used. The static getString and format forward to a single instance. A missing key
 * comes back as the key between exclamation marks rather than as an exception.
 */
package oracle.dbtools.sdw.installer;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Localized messages of the SQL Developer Web install steps.
 */
public class SDWInstallMessages {

	private static final String BUNDLE_NAME = "oracle.dbtools.sdw.installer.SDWInstallMessages";//$NON-NLS-1$
	private static final SDWInstallMessages INSTANCE = new SDWInstallMessages();

	private final ResourceBundle m_bundle;

	private SDWInstallMessages() {
		// The default locale is read only here, so a later change of locale does not reload the
		// bundle.
		m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), SDWInstallMessages.class.getClassLoader());
	}

	public static TranslatableMessage from(String messageId) {
		// Returns a message by id without looking it up now.
		return new TranslatableMessage(SDWInstallMessages.class, messageId, "");
	}

	protected String getStringImpl(String key) {
		try {
			return m_bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key step.done comes back as !step.done!.
			return '!' + key + '!';
		}
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	protected String formatImpl(String key, Object... arguments) {
		try {
			// Fills {0}, {1} and so on from the arguments in order; only a missing key is caught
			// here.
			return MessageFormat.format(m_bundle.getString(key), arguments);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
}
