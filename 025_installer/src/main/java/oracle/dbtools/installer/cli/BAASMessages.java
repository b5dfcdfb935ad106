package oracle.dbtools.installer.cli;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Looks up messages in the BAASMessages bundle through one shared instance, whose bundle is loaded
 * once for the default locale.
 */
public class BAASMessages
{
	public static final String BAAS_INSTALL_DESCRIPTION = "BAAS_INSTALL_DESCRIPTION";
	public static final String BAAS_COMMAND_DESCRIPTION = "BAAS_COMMAND_DESCRIPTION";
	public static final String PRODUCT_NAME = "PRODUCT_NAME";


	private static final String BUNDLE_NAME = "oracle.dbtools.installer.cli.BAASMessages";
	private static final BAASMessages INSTANCE = new BAASMessages();

	private final ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), BAASMessages.class.getClassLoader());

	private BAASMessages()
	{
		// Prevent instantiation.
	}

	public static TranslatableMessage from(String messageId)
	{
		return from(messageId, new Object[0]);
	}

	public static TranslatableMessage from(String messageId, Object... arguments)
	{
		// Only the message id and arguments are stored here; the text is resolved later, when the
		// TranslatableMessage is rendered.
		return new TranslatableMessage(BAASMessages.class, messageId, "", arguments);
	}

	protected String getStringImpl(String key)
	{
		try
		{
			return m_bundle.getString(key);
		} catch (MissingResourceException e)
		{
			// A missing key yields the marked key itself instead of an exception, so an absent
			// translation shows up in the output.
			return "!" + key + "!";
		}
	}

	/**
	 * Returns the localized message associated with {@code key} as specified in
	 * the default resource bundle {@code oracle.dbtools.installer.cli.BAASMessages}.
	 *
	 * @param key The message key
	 * @return The localized message
	 */
	public static String getString(String key)
	{
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Returns the localized message associated with {@code key} as specified in
	 * the default resource bundle {@code oracle.dbtools.installer.cli.BAASMessages}.
	 *
	 * @param key The message key
	 * @return The localized message
	 */
	public static String get(String key)
	{
		return getString(key);
	}

	protected String formatImpl(String key, Object... arguments)
	{
		try
		{
			// Arguments are applied with MessageFormat rules, so a single quote in the pattern
			// escapes text and literal braces must be quoted.
			return MessageFormat.format(m_bundle.getString(key), arguments);
		} catch (MissingResourceException e)
		{
			return "!" + key + "!";
		}
	}

	/**
	 * Returns the localized message associated with {@code key} as specified in
	 * the default resource bundle {@code oracle.dbtools.installer.cli.BAASMessages}
	 * , formatted with {@link MessageFormat#format(String, Object...)} using the
	 * array {@code arguments} as non-translatable values.
	 *
	 * @param key The message key
	 * @param arguments An array of non-translatable values to format the pattern
	 * @return The localized message
	 */
	public static String format(String key, Object... arguments)
	{
		return INSTANCE.formatImpl(key, arguments);
	}

	public final Integer getIntegerImpl(String key)
	{
		String s = getStringImpl(key);
		// A single-letter value returns its character code, for example "Y" gives 89; this can
		// serve as a mnemonic key.
		if (s.length() == 1 && Character.isLetter(s.charAt(0)))
			return new Integer(s.charAt(0));
		// A missing key gives "!key!", which makes valueOf throw NumberFormatException.
		return Integer.valueOf(s);
	}

	/**
	 * Returns the localized message associated with {@code key} as specified in
	 * the default resource bundle {@code oracle.dbtools.installer.cli.BAASMessages}
	 * , interpreted as an Integer.
	 *
	 * <p>
	 * If the localized message contains a single character and that character
	 * is a letter, then the character code of that letter is returned; otherwise
	 * the message is parsed with {@link Integer#valueOf(String)}.
	 * </p>
	 *
	 * @param key The message key
	 * @return The localized message as an integer
	 */
	public static Integer getInteger(String key)
	{
		return INSTANCE.getIntegerImpl(key);
	}

	public static ResourceBundle getBundle(Locale locale)
	{
		// A null locale falls back to the default locale; unlike getBundle(), this loads the
		// bundle anew for each call.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, BAASMessages.class.getClassLoader());
	}

	public static ResourceBundle getBundle()
	{
		return INSTANCE.m_bundle;
	}

}
