/*
 * Looks up localized message text for the database API from a resource bundle that is loaded once,
 * for the default locale, when the class initializes. The static lookup methods all forward to one
 * private instance, so every caller shares that bundle. from() does not read the bundle; it wraps
 * a key and its arguments in a TranslatableMessage. A key that is missing from the bundle yields
 * the key between exclamation marks rather than an exception, except in getInteger, where that
 * marker then fails to parse.
 */
package oracle.dbtools.dbapi;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

public class DBAPIMessages {
	/**
	 * Each constant's value is the same as its own name and is used as the message key, both for
	 * from() and for the bundle lookups below.
	 */
	public static final String PDBNameRequired="PDBNameRequired";
	public static final String ApexVersionInvalid="ApexVersionInvalid";
	public static final String APEXlangImportError="APEXlangImportError";
	public static final String NoOracleHomesFound="NoOracleHomesFound";
	public static final String DescripDisableDBAPIAdmin="DescripDisableDBAPIAdmin";
	public static final String APEXlangInvalidContentTypeHeader="APEXlangInvalidContentTypeHeader";
	public static final String DataPumpExportCouldNotGenerateFileName="DataPumpExportCouldNotGenerateFileName";
	public static final String InvalidParameterAlreadyExists="InvalidParameterAlreadyExists";
	public static final String ModeInvalid="ModeInvalid";
	public static final String EmptyPayload="EmptyPayload";
	public static final String ERROR_PROCESSING_REQUEST="ERROR_PROCESSING_REQUEST";
	public static final String MethodRequired="MethodRequired";
	public static final String ParameterIsRequired="ParameterIsRequired";
	public static final String AdminPasswordRequired="AdminPasswordRequired";
	public static final String FileNameConversionsInvalid="FileNameConversionsInvalid";
	public static final String DBCAlreadyRunning="DBCAlreadyRunning";
	public static final String AdminUsernameRequired="AdminUsernameRequired";
	public static final String MethodInvalid="MethodInvalid";
	public static final String NoDatabaseFound="NoDatabaseFound";
	public static final String ClonePDBNameRequired="ClonePDBNameRequired";
	public static final String FileNameConversionsRequired="FileNameConversionsRequired";
	public static final String InvalidStorage_TotalAndTempSizeRequired="InvalidStorage_TotalAndTempSizeRequired";
	public static final String CopyActionRequired="CopyActionRequired";
	public static final String DBCAGlobalDatabaseNameRequired="DBCAGlobalDatabaseNameRequired";
	public static final String DataPumpExportWithCredentialsFileNameParameterRequired="DataPumpExportWithCredentialsFileNameParameterRequired";
	public static final String OperationParameterRequired="OperationParameterRequired";
	public static final String NoDBCAExecutable="NoDBCAExecutable";
	public static final String SnapshotInfoInvalid="SnapshotInfoInvalid";
	public static final String DBCAOperationParameterInvalid="DBCAOperationParameterInvalid";
	public static final String MISSING_REQUIRED_HEADER="MISSING_REQUIRED_HEADER";
	public static final String ApexWorkspaceNotFound="ApexWorkspaceNotFound";
	public static final String DBCAContainerConfigurationRequest="DBCAContainerConfigurationRequest";
	public static final String InvalidParameter="InvalidParameter";
	public static final String DataPumpThreadsParameterInvalid="DataPumpThreadsParameterInvalid";
	public static final String StorageRequired="StorageRequired";
	public static final String INVALID_HEADER="INVALID_HEADER";
	public static final String JobNotFound="JobNotFound";
	public static final String DescripFeatureDBAPI="DescripFeatureDBAPI";
	public static final String DBCASysDBAUserNameRequired="DBCASysDBAUserNameRequired";
	public static final String OperationParameterInvalid="OperationParameterInvalid";
	public static final String DBCATemplateNameRequired="DBCATemplateNameRequired";
	public static final String DescripOSBExclude="DescripOSBExclude";
	public static final String TooManyPdbParameters="TooManyPdbParameters";
	public static final String MISSING_REQUIRED_PARAMETER="MISSING_REQUIRED_PARAMETER";
	public static final String DBCASystemPasswordRequired="DBCASystemPasswordRequired";
	public static final String InvalidFormatException="InvalidFormatException";
	public static final String InvalidParameterTooLongBytes="InvalidParameterTooLongBytes";
	public static final String OperatingSystemNotSupported="OperatingSystemNotSupported";
	public static final String DBCATemplatesDirectoryMissing="DBCATemplatesDirectoryMissing";
	public static final String DBCASysDBAPasswordRequired="DBCASysDBAPasswordRequired";
	public static final String DataPumpCredentialsParameterInvalid="DataPumpCredentialsParameterInvalid";
	public static final String DBCAInvalidCreateContainerDBParamaters="DBCAInvalidCreateContainerDBParamaters";
	public static final String StateRequired="StateRequired";
	public static final String DataPumpFilterParameterInvalid="DataPumpFilterParameterInvalid";
	public static final String SourceFileNameConversionsRequired="SourceFileNameConversionsRequired";
	public static final String DataPumpJobModeParameterInvalid="DataPumpJobModeParameterInvalid";
	public static final String XMLFilenameRequired="XMLFilenameRequired";
	public static final String OptionRequired="OptionRequired";
	public static final String DataPumpDirectoryParameterInvalid="DataPumpDirectoryParameterInvalid";
	public static final String DataPumpExportWithCredentialsFileNameInvalid="DataPumpExportWithCredentialsFileNameInvalid";
	public static final String SchemaNameRequired="SchemaNameRequired";
	public static final String DataPumpImportFileNameParameterRequired="DataPumpImportFileNameParameterRequired";
	public static final String DataPumpJobInvalidDefinition="DataPumpJobInvalidDefinition";
	public static final String DataPumpKeepMasterParameterInvalid="DataPumpKeepMasterParameterInvalid";
	/**
	 * Base name of the properties bundle. getBundle(Locale) loads by this name while the
	 * constructor spells it out again, so the two must stay identical.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.dbapi.DBAPIMessages"; 
	/**
	 * Created during class initialization. If the bundle cannot be found, the
	 * MissingResourceException surfaces wrapped in an ExceptionInInitializerError on first use of
	 * the class.
	 */
	private static final DBAPIMessages INSTANCE = new DBAPIMessages();
	private final ResourceBundle m_bundle;

	private DBAPIMessages() {
		m_bundle = ResourceBundle.getBundle("oracle.dbtools.dbapi.DBAPIMessages", Locale.getDefault(), DBAPIMessages.class.getClassLoader());
	}
	
	public static TranslatableMessage from( final String messageId) {
		// Passes an empty array so the message carries no format arguments.
		return from(messageId, new Object[0]);
	}

	public static TranslatableMessage from( final String messageId, 
			final Object... arguments) {
		// Nothing is read from the bundle here; the message only keeps this class, the key and the
		// arguments, so an unknown key is not detected at this point.
		return new TranslatableMessage(DBAPIMessages.class, messageId, "", arguments);
	}

	protected String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        }
        catch (MissingResourceException e) {
            // A missing key comes back marked rather than thrown. For example, JobNotFound with no
            // bundle entry gives "!JobNotFound!", so the gap shows in the output.
            return '!' + key + '!';
        }
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	
	public  static String get(String key) {
	    return getString(key);
	}

	protected String formatImpl(String key, Object... arguments) {
        try {
            // The bundle text is a MessageFormat pattern whose {0}, {1} placeholders are filled
            // from arguments in order. A missing key gives the same marker as getStringImpl.
            return MessageFormat.format(m_bundle.getString(key), arguments);
        }
        catch (MissingResourceException e) {
            return '!' + key + '!';
        }
	} 

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	public final Integer getIntegerImpl(String key) {
		final String s = getStringImpl(key);
		// A single letter is returned as its character code rather than parsed, so "A" gives 65.
		// Anything else must be a decimal integer, otherwise Integer.valueOf throws
		// NumberFormatException, which is also what the "!key!" marker for a missing key leads to.
		if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
			return new Integer(s.charAt(0));
		}

		return Integer.valueOf(s);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
	
	public static ResourceBundle getBundle(Locale locale) {
	    // Loads a separate bundle for the requested locale on each call, using the default locale
	    // when locale is null. Unlike getBundle(), it does not return the shared instance's
	    // bundle.
	    return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, DBAPIMessages.class.getClassLoader());
	}
	
	public static ResourceBundle getBundle() {
	    // Returns the bundle fixed at class initialization, so later changes to the default locale
	    // do not affect it.
	    return INSTANCE.m_bundle;
	}
}
