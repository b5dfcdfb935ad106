/*
 * Gives static access to the localized help strings of the APEX command. Every lookup goes through
 * one private Help instance built over the resource bundle named by BUNDLE_NAME, loaded with this
 * class's class loader. The static methods forward to the MessagesBase implementations. The public
 * constants are the bundle keys, each equal to its own name, which gives callers compile-time
 * names for the entries.
 */
package oracle.dbtools.extension.apex.command;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class Help extends MessagesBase
{

	/**
	 * Each value is the literal constant name, so it must match a bundle entry exactly. Whether
	 * that entry exists is only known when the key is looked up, not at compile time.
	 */
	public static final String EXITWHENDONE_SH = "EXITWHENDONE_SH";
	public static final String EXPSAVEDREPORTS_SH = "EXPSAVEDREPORTS_SH";
	public static final String EXPORT_FEEDBACK_EX = "EXPORT_FEEDBACK_EX";
	public static final String LOG_EX = "LOG_EX";
	public static final String EXPORT = "EXPORT";
	public static final String EXPORT_COMPONENTS_EX = "EXPORT_COMPONENTS_EX";
	public static final String PROXY_SH = "PROXY_SH";
	public static final String EXPORT_FEEDBACK = "EXPORT_FEEDBACK";
	public static final String EXPIRNOTIF_SH = "EXPIRNOTIF_SH";
	public static final String GENERATE_WS_ID_H = "GENERATE_WS_ID_H";
	public static final String CHANGESSINCE_SH = "CHANGESSINCE_SH";
	public static final String EXPORT_INSTANCE_EX = "EXPORT_INSTANCE_EX";
	public static final String EXPORT_APPLICATION_EX = "EXPORT_APPLICATION_EX";
	public static final String GENERATE_EX = "GENERATE_EX";
	public static final String OVERRIDE_APP_ID_SH = "OVERRIDE_APP_ID_SH";
	public static final String EXPORT_ALL_WORKSPACES = "EXPORT_ALL_WORKSPACES";
	public static final String EXPSUPPORTINGOBJECTS_SH = "EXPSUPPORTINGOBJECTS_SH";
	public static final String FORCE_SH = "FORCE_SH";
	public static final String ALIAS_SH = "ALIAS_SH";
	public static final String EXPFILES_SH = "EXPFILES_SH";
	public static final String WORKSPACEID_SH = "WORKSPACEID_SH";
	public static final String APEX_EX = "APEX_EX";
	public static final String GENERATE_NAME_H = "GENERATE_NAME_H";
	public static final String APPLICATIONID_SH = "APPLICATIONID_SH";
	public static final String LOG = "LOG";
	public static final String IMPORT_EX = "IMPORT_EX";
	public static final String EXPORT_ALL_WORKSPACES_EX = "EXPORT_ALL_WORKSPACES_EX";
	public static final String EXPTEAMDEVDATA_SH = "EXPTEAMDEVDATA_SH";
	public static final String DEBUG_SH = "DEBUG_SH";
	public static final String EXPACLASSIGNMENTS_SH = "EXPACLASSIGNMENTS_SH";
	public static final String VALIDATE_EX = "VALIDATE_EX";
	public static final String EXPPUBREPORTS_SH = "EXPPUBREPORTS_SH";
	public static final String INSTANCE_SH = "INSTANCE_SH";
	public static final String LIST_API_SH = "LIST_API_SH";
	public static final String EXPFEEDBACK_SH = "EXPFEEDBACK_SH";
	public static final String AUDITTYPE_SH = "AUDITTYPE_SH";
	public static final String IMPORT_INPUT_H_SH = "IMPORT_INPUT_H_SH";
	public static final String EXPTYPE_APEXLANG_SH = "EXPTYPE_APEXLANG_SH";
	public static final String OFFSET_SH = "OFFSET_SH";
	/**
	 * Subcommand names come paired with an _EX key, as APEX and APEX_EX do here, and as LIST and
	 * LIST_EX, VERSION and VERSION_EX, or IMPORT and IMPORT_EX do elsewhere in this list.
	 */
	public static final String APEX = "APEX";
	public static final String LIST = "LIST";
	public static final String INPUT_SH = "INPUT_SH";
	public static final String GENERATE_DIR_H = "GENERATE_DIR_H";
	public static final String EXPMINIMAL_SH = "EXPMINIMAL_SH";
	public static final String CHANGESBY_SH = "CHANGESBY_SH";
	public static final String OLIST_SH = "OLIST_SH";
	public static final String EXPORT_STATIC_FILES_EX = "EXPORT_STATIC_FILES_EX";
	public static final String SCHEMA_SH = "SCHEMA_SH";
	public static final String EXPORT_APPLICATION = "EXPORT_APPLICATION";
	public static final String EXPORT_COMPONENTS = "EXPORT_COMPONENTS";
	public static final String EXPCOMPONENTS_SH = "EXPCOMPONENTS_SH";
	public static final String EXPRUNTIMEINSTANCES_SH = "EXPRUNTIMEINSTANCES_SH";
	public static final String LIST_EX = "LIST_EX";
	public static final String VALIDATE_WS_ID_H_SH = "VALIDATE_WS_ID_H_SH";
	public static final String OVERRIDE_APP_WORKSPACE_SH = "OVERRIDE_APP_WORKSPACE_SH";
	public static final String IMPORT = "IMPORT";
	public static final String DIR_SH = "DIR_SH";
	public static final String EXPWORKSPACE_SH = "EXPWORKSPACE_SH";
	public static final String EXPORT_STATIC_FILES = "EXPORT_STATIC_FILES";
	public static final String OVERWRITE_FILES_SH = "OVERWRITE_FILES_SH";
	public static final String GENERATE_SCHEMA_H = "GENERATE_SCHEMA_H";
	public static final String EXPORT_EX = "EXPORT_EX";
	public static final String ID_SH = "ID_SH";
	public static final String GENERATE_ID_H = "GENERATE_ID_H";
	public static final String EXPORT_INSTANCE = "EXPORT_INSTANCE";
	public static final String EXPORT_ALL_APPLICATIONS = "EXPORT_ALL_APPLICATIONS";
	public static final String EXPFEEDBACKSINCE_SH = "EXPFEEDBACKSINCE_SH";
	public static final String EXPORT_WORKSPACE_EX = "EXPORT_WORKSPACE_EX";
	public static final String SKIPEXPORTDATE_SH = "SKIPEXPORTDATE_SH";
	public static final String NAME_SH = "NAME_SH";
	public static final String VERSION_EX = "VERSION_EX";
	public static final String SPLIT_SH = "SPLIT_SH";
	public static final String EXPTRANSLATIONS_SH = "EXPTRANSLATIONS_SH";
	public static final String OVERRIDE_APP_SCHEMA_SH = "OVERRIDE_APP_SCHEMA_SH";
	public static final String LIST_WOI_SH = "LIST_WOI_SH";
	public static final String EXPORIGINALIDS_SH = "EXPORIGINALIDS_SH";
	public static final String OVERRIDE_APP_ALIAS_SH = "OVERRIDE_APP_ALIAS_SH";
	public static final String IMPORT_WS_ID_H_SH = "IMPORT_WS_ID_H_SH";
	public static final String IMAGE_PREFIX_SH = "IMAGE_PREFIX_SH";
	public static final String EXPORT_WORKSPACE = "EXPORT_WORKSPACE";
	public static final String GENERATE_ALIAS_H = "GENERATE_ALIAS_H";
	public static final String VERSION = "VERSION";
	public static final String EXPNOSUBSCRIPTIONS_SH = "EXPNOSUBSCRIPTIONS_SH";
	public static final String VALIDATE = "VALIDATE";
	public static final String EXPCOMMENTS_SH = "EXPCOMMENTS_SH";
	public static final String EXPORT_ALL_APPLICATIONS_EX = "EXPORT_ALL_APPLICATIONS_EX";
	public static final String GENERATE = "GENERATE";
	public static final String DEPLOYMENTSYSTEM_SH = "DEPLOYMENTSYSTEM_SH";
	public static final String EXPTYPE_SH = "EXPTYPE_SH";

	/**
	 * The base name equals this class's fully qualified name; it is a compile-time constant, so it
	 * is already set when INSTANCE is built below.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.extension.apex.command.Help"; //$NON-NLS-1$

	/**
	 * Created eagerly during class initialization, so it is ready before any static method runs.
	 * The private constructor keeps it the only instance.
	 */
	private static final Help INSTANCE = new Help();

	private Help()
	{
		// Uses the loader that loaded Help, so the bundle lookup sees the same resources as this
		// class.
		super(BUNDLE_NAME, Help.class.getClassLoader());
	}

	/**
	 * Exposes the underlying ResourceBundle, for example to enumerate all of its keys.
	 */
	public static ResourceBundle getBundle()
	{
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key)
	{
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Shorter alias of getString; both resolve a key the same way.
	 */
	public static String get(String key)
	{
		return getString(key);
	}

	/**
	 * Looks up key and substitutes args into that entry through formatImpl.
	 */
	public static String format(String key, Object... args)
	{
		return INSTANCE.formatImpl(key, args);
	}

	/**
	 * Returns the entry for key as an Integer through getIntegerImpl.
	 */
	public static Integer getInteger(String key)
	{
		return INSTANCE.getIntegerImpl(key);
	}
}
