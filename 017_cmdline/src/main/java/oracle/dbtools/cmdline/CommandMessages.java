/*
 * Reads the command line's message texts from one resource bundle, loaded once for the default
 * locale into a shared instance that the static methods delegate to. Lookups by key give plain
 * text, MessageFormat-filled text or an Integer, and a missing key yields "!key!" rather than an
 * exception. from instead wraps an id and its arguments in a TranslatableMessage tied to this
 * class, to be turned into text later.
 */
package oracle.dbtools.cmdline;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Message bundle for the command line
 */
public class CommandMessages
{
	private static final String BUNDLE_NAME = "oracle.dbtools.cmdline.CommandMessages"; //$NON-NLS-1$

	/**
	 * Created at class initialization; if the bundle cannot be found, getBundle throws and the
	 * class fails to initialize.
	 */
	private static final CommandMessages INSTANCE = new CommandMessages();

	private final ResourceBundle m_bundle;


	private CommandMessages()
	{
		// Loaded once for the default locale at class init; getBundle(Locale) must be used to read
		// other locales.
		m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), CommandMessages.class.getClassLoader());
	}


	public static TranslatableMessage from(String messageId)
	{
		return from(messageId, new Object[0]);
	} // from


	public static TranslatableMessage from(String messageId, Object... arguments)
	{
		return new TranslatableMessage(CommandMessages.class, messageId, "", arguments);
	} // from


	/**
	 * A missing key gives "!key!" instead of throwing, so a gap in the bundle shows up in the
	 * text.
	 */
	protected String getStringImpl(String key)
	{
		try
		{
			return m_bundle.getString(key);
		} // try
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		} // catch
	} // getStringImpl


	public static String getString(String key)
	{
		return INSTANCE.getStringImpl(key);
	} // getString


	public static String get(String key)
	{
		return getString(key);
	} // get


	/**
	 * The key's text is used as a MessageFormat pattern, so apostrophes and braces in it follow
	 * MessageFormat quoting rules.
	 */
	protected String formatImpl(String key, Object... arguments)
	{
		try
		{
			// For example a pattern "{0} ({1})" with "name" and 3 gives "name (3)".
			return MessageFormat.format(m_bundle.getString(key), arguments);
		} // try
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		} // catch
	} // formatImpl


	public static String format(String key, Object... arguments)
	{
		return INSTANCE.formatImpl(key, arguments);
	} // format


	/**
	 * A single letter becomes its char code, e.g. "A" gives 65; anything else must parse as a
	 * decimal int, and a missing key ("!key!") throws NumberFormatException.
	 */
	public final Integer getIntegerImpl(String key)
	{
		String s = getStringImpl(key);
		// Checked before parsing because Integer.valueOf would reject a letter.
		if (s.length() == 1 && Character.isLetter(s.charAt(0)))
		{
			return new Integer(s.charAt(0));
		} // if
		return Integer.valueOf(s);
	} // getIntegerImpl


	public static Integer getInteger(String key)
	{
		return INSTANCE.getIntegerImpl(key);
	} // getInteger

	/**
	 * Looks the bundle up afresh on each call, leaving the shared default-locale bundle unchanged.
	 */
	public static ResourceBundle getBundle(Locale locale) {
		// A null locale falls back to the JVM default.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale == null?Locale.getDefault():locale, CommandMessages.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		// Unlike getBundle(Locale), this returns the bundle loaded at class initialization without
		// a new lookup.
		return INSTANCE.m_bundle;
	}

} // CommandMessages
