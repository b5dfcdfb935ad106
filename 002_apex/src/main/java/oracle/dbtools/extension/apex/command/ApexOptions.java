/*
 * Defines the grammar of the APEX command (abbreviated ax) for the script runner's option parser.
 * The root type has subcommands to list, log and export in several scopes, plus generate, validate
 * and import behind a feature switch, and each subcommand has its own set of typed options.
 * Options are static constants built through Factory's fluent builders. Each one ties a Symbol to
 * a short abbreviation, a data type, transformers that normalize or check the text, and sometimes
 * a default, a required mark or a help id. getCommandType rebuilds the tree on every call and
 * reads isAPEXLangEnabled to decide whether FORCE, the extra subcommands and the APEXLANG and SQL
 * export types appear.
 */
package oracle.dbtools.extension.apex.command;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import oracle.dbtools.core.feature.flags.FeatureFlag;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangFeatureOverride;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.OptionBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.parser.TypeBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ToUpperCase;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbSchemaTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.datetime.SimpleDateTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.DirectoryExists;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.number.BigDecimalTransformer;

/**
 * All members are static. The _S strings repeat the abbreviations that the builders below pass as
 * string literals to abbrevs, so changing a constant does not change what the parser accepts; both
 * must be edited together.
 */
public class ApexOptions {
  public static final String APEX_PARMS = "apex.parms";
  public static final String BASE_COMMAND = "APEX";
  public static final String BASE_COMMAND_S = "ax";
  public static final String APEX_OVERRIDE_SCHEMA = "${lb.apex.schema}";
  public static final String APEX_OVERRIDE_ALIAS = "${lb.apex.alias}";
  public static final String APEX_OVERRIDE_WORKSPACE = "${lb.apex.workspace}";
  public static final String APEX_OVERRIDE_APPID = "${lb.apex.appId}";
  public static final String VERSION_S = "ve";
  public static final String EXPORT_S = "ex";
  /**
   * Holds the same text as EXPWORKSPACE_S. Here it abbreviates the export-workspace subcommand,
   * while EXPWORKSPACE_O uses it for a flag inside the export subcommand, so the two names sit at
   * different levels of the tree.
   */
  public static final String EXPORT_WORKSPACE_S = "exwo";
  public static final String EXPORT_ALL_WORKSPACES_S = "exaw";
  public static final String EXPORT_APPLICATION_S = "exap";
  public static final String EXPORT_ALL_APPLICATIONS_S = "exaa";
  /**
   * Shares its value with EXPFEEDBACK_S. One names the export-feedback subcommand and the other
   * names a flag of the export subcommand.
   */
  public static final String EXPORT_FEEDBACK_S = "exfe";
  public static final String EXPORT_STATIC_FILES_S = "exsf";
  public static final String EXPORT_INSTANCE_S = "exin";
  /**
   * Shares its value with EXPCOMMENTS_S. getCommandType uses it as the abbreviation of the
   * export-components subcommand, and EXPCOMMENTS_O uses it for an option of the export commands.
   */
  public static final String EXPORT_COMPONENTS_S = "exco";
  public static final String LIST_S = "li";
  public static final String LOG_S = "lo";
  public static final String APPLICATIONID_S = "api";
  public static final String WORKSPACEID_S = "woi";
  public static final String INSTANCE_S = "in";
  public static final String EXPWORKSPACE_S = "exwo";
  public static final String EXPMINIMAL_S = "exmi";
  public static final String EXITWHENDONE_S = "exwd";
  public static final String EXPFILES_S = "exfi";
  public static final String SKIPEXPORTDATE_S = "sked";
  public static final String EXPPUBREPORTS_S = "exre";
  public static final String EXPSAVEDREPORTS_S = "exsr";
  public static final String EXPTYPE_S = "exty";
  public static final String AUDITTYPE_S = "auty";
  public static final String EXPIRNOTIF_S = "exir";
  public static final String EXPTRANSLATIONS_S = "extr";
  public static final String EXPFEEDBACK_S = "exfe";
  public static final String EXPTEAMDEVDATA_S = "exte";
  public static final String DEPLOYMENTSYSTEM_S = "desy";
  public static final String EXPFEEDBACKSINCE_S = "exfs";
  public static final String EXPORIGINALIDS_S = "exoi";
  public static final String EXPNOSUBSCRIPTIONS_S = "exns";
  public static final String EXPCOMMENTS_S = "exco";
  public static final String EXPSUPPORTINGOBJECTS_S = "exso";
  public static final String EXPACLASSIGNMENTS_S = "exacl";
  public static final String EXPRUNTIMEINSTANCES_S = "exrin";
  public static final String DIR_S = "di";
  public static final String OVERWRITE_FILES_S = "ovf";
  public static final String CHANGESSINCE_S = "chs";
  public static final String CHANGESBY_S = "chb";
  public static final String DEBUG_S = "de";
  public static final String SPLIT_S = "sp";
  public static final String EXPCOMPONENTS_S = "exc";
  public static final String OVERRIDE_APP_WORKSPACE_S = "ovaw";
  public static final String OVERRIDE_APP_ID_S = "ovai";
  public static final String OVERRIDE_APP_ALIAS_S = "ovaa";
  public static final String OVERRIDE_APP_SCHEMA_S = "ovas";
  /**
   * These are help ids, not abbreviations. The option builders pass the same text to helpId as
   * literals, so a rename here must be mirrored in those calls.
   */
  private static final String LIST_API_H = "LIST_API";
  private static final String LIST_WOI_H = "LIST_WOI";
  private static final String VALIDATE_WS_ID_H = "VALIDATE_WS_ID_H";
  /**
   * Private abbreviations for the subcommands and options that getCommandType adds only when
   * isAPEXLangEnabled returns true.
   */
  private static final String VALIDATE_S = "val";
  private static final String INPUT_S = "i";
  private static final String IMPORT_S = "imp";
  private static final String IMPORT_INPUT_H = "IMPORT_INPUT_H";
  private static final String IMPORT_WS_ID_H = "IMPORT_WS_ID_H";
  private static final String ID_S = "id";
  private static final String OFFSET_S = "of";
  private static final String SCHEMA_S = "sch";
  private static final String NAME_S = "n";
  private static final String ALIAS_S = "al";
  private static final String IMAGE_PREFIX_S = "impr";
  private static final String PROXY_S = "pr";
  private static final String FORCE_S = "f";
  private static final String GENERATE_S = "gen";
  private static final String GENERATE_ID_H = "GENERATE_ID_H";
  private static final String GENERATE_WS_ID_H = "GENERATE_WS_ID_H";
  private static final String GENERATE_DIR_H = "GENERATE_DIR_H";
  private static final String GENERATE_NAME_H = "GENERATE_NAME_H";
  private static final String GENERATE_ALIAS_H = "GENERATE_ALIAS_H";
  private static final String GENERATE_SCHEMA_H = "GENERATE_SCHEMA_H";
  
  /**
   * Resolves the APEXLang switch fresh on each call, with nothing cached. A non-null override wins
   * whether it is true or false, and the feature flag is consulted only when the override is null.
   * getCommandType and getEXPTYPE_O each call this more than once, so every call site sees the
   * state of that moment.
   */
  public static boolean isAPEXLangEnabled() {
    Boolean enabled = APEXLangFeatureOverride.getApexLangEnabledOverride();
    if (enabled != null) {
      return enabled;
    } else {
      // Looked up by its two-part key on every call. Only reached when no override is set.
      FeatureFlag flag = FeatureFlag.of("sqlcl", "apexlang");
      return flag.isEnabled();
    }
  }
  
  /**
   * Pattern for all flag options here: a Symbol, one abbreviation, a default of false and flag().
   * The option therefore takes no value text of its own.
   */
  public static final Option<Boolean> LIST_O = Factory.option(ApexOptions.Symbol.LIST).abbrevs(new String[]{"li"}).defaultValue(false).flag().build();
  /**
   * The value is typed as BigDecimal through BigDecimalTransformer. This plain variant is used
   * where an application id is optional, as in the export subcommand.
   */
  public static final Option<BigDecimal> APPLICATIONID_O = Factory.option(ApexOptions.Symbol.APPLICATIONID).abbrevs(new String[]{"api"}).dataType(BigDecimal.class).transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  /**
   * Identical to APPLICATIONID_O except for required(). getCommandType gives it to
   * export-application and export-components, which cannot run without an application id.
   */
  public static final Option<BigDecimal> APPLICATIONID_OR = Factory.option(ApexOptions.Symbol.APPLICATIONID).abbrevs(new String[]{"api"}).required().dataType(BigDecimal.class).transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  /**
   * Parses like APPLICATIONID_O but carries the LIST_API help id, so the list subcommand can
   * describe the option in its own terms.
   */
  public static final Option<BigDecimal> APPLICATIONID_OL = Factory.option(ApexOptions.Symbol.APPLICATIONID).helpId("LIST_API").abbrevs(new String[]{"api"}).dataType(BigDecimal.class).transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  /**
   * WORKSPACEID has six variants that share the symbol, the abbreviation woi and the BigDecimal
   * parsing. They differ only in required() or in the help id for list, validate, import and
   * generate, and each subcommand picks the variant that fits it.
   */
  public static final Option<BigDecimal> WORKSPACEID_O = Factory.option(ApexOptions.Symbol.WORKSPACEID).abbrevs(new String[]{"woi"}).dataType(BigDecimal.class).transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  /**
   * Required variant used by export-workspace, export-feedback, export-static-files and
   * export-all-applications.
   */
  public static final Option<BigDecimal> WORKSPACEID_OR = Factory.option(ApexOptions.Symbol.WORKSPACEID).abbrevs(new String[]{"woi"}).required().dataType(BigDecimal.class).transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  public static final Option<BigDecimal> WORKSPACEID_OL = Factory.option(ApexOptions.Symbol.WORKSPACEID).helpId("LIST_WOI").abbrevs(new String[]{"woi"}).dataType(BigDecimal.class).transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  public static final Option<BigDecimal> WORKSPACEID_OV = Factory.option(ApexOptions.Symbol.WORKSPACEID).helpId("VALIDATE_WS_ID_H").abbrevs(new String[]{"woi"}).dataType(BigDecimal.class).transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  public static final Option<BigDecimal> WORKSPACEID_OIMP = Factory.option(ApexOptions.Symbol.WORKSPACEID).helpId("IMPORT_WS_ID_H").abbrevs(new String[]{"woi"}).dataType(BigDecimal.class).transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  public static final Option<BigDecimal> WORKSPACEID_OG = Factory.option(ApexOptions.Symbol.WORKSPACEID).helpId("GENERATE_WS_ID_H").abbrevs(new String[]{"woi"}).dataType(BigDecimal.class).transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  public static final Option<Boolean> INSTANCE_O = Factory.option(ApexOptions.Symbol.INSTANCE).abbrevs(new String[]{"in"}).defaultValue(false).flag().build();
  public static final Option<Boolean> EXPWORKSPACE_O = Factory.option(ApexOptions.Symbol.EXPWORKSPACE).abbrevs(new String[]{"exwo"}).defaultValue(false).flag().build();
  public static final Option<Boolean> EXPMINIMAL_O = Factory.option(ApexOptions.Symbol.EXPMINIMAL).abbrevs(new String[]{"exmi"}).defaultValue(false).flag().build();
  public static final Option<Boolean> EXITWHENDONE_O = Factory.option(ApexOptions.Symbol.EXITWHENDONE).abbrevs(new String[]{"exwd"}).defaultValue(false).flag().build();
  public static final Option<Boolean> EXPFILES_O = Factory.option(ApexOptions.Symbol.EXPFILES).abbrevs(new String[]{"exfi"}).defaultValue(false).flag().build();
  public static final Option<String> SKIPEXPORTDATE_O = Factory.option(ApexOptions.Symbol.SKIPEXPORTDATE).abbrevs(new String[]{"sked"}).defaultValue(false).flag().build();
  public static final Option<Boolean> EXPPUBREPORTS_O = Factory.option(ApexOptions.Symbol.EXPPUBREPORTS).abbrevs(new String[]{"exre"}).defaultValue(false).flag().build();
  public static final Option<Boolean> EXPSAVEDREPORTS_O = Factory.option(ApexOptions.Symbol.EXPSAVEDREPORTS).abbrevs(new String[]{"exsr"}).defaultValue(false).flag().build();
  /**
   * Names of export types that also appear in the StringEnum lists below. APEXLANG and SQL are
   * accepted only when the feature switch is on.
   */
  public static final String APEXLANG_EXPORT_TYPE = "APEXLANG";
  public static final String SQL_EXPORT_TYPE = "SQL";
  public static final String APPLICATION_SOURCE_EXPORT_TYPE = "APPLICATION_SOURCE";
  public static final String READABLE_YAML_EXPORT_TYPE = "READABLE_YAML";

  /**
   * Returns the allowed export types: eight values when APEXLang is enabled and six otherwise. The
   * six are always present, and only APEXLANG and SQL depend on the switch. For example, "exty
   * APEXLANG" passes the check only when isAPEXLangEnabled is true at the moment this enum is
   * built.
   */
  public static final StringEnum getExportTypeEnums() {
    return isAPEXLangEnabled() ? new StringEnum(new String[]{"APPLICATION_SOURCE", "EMBEDDED_CODE", "CHECKSUM-SH1", "CHECKSUM-SH256", "READABLE_YAML", "READABLE_JSON", "APEXLANG", "SQL"}): new StringEnum(new String[]{"APPLICATION_SOURCE", "EMBEDDED_CODE", "CHECKSUM-SH1", "CHECKSUM-SH256", "READABLE_YAML", "READABLE_JSON"});
  }

  /**
   * Builds a new option on each call instead of holding a constant, so the accepted values and the
   * help id follow the feature switch at call time. getCommandType calls it once per export
   * subcommand. ToUpperCase is registered ahead of the StringList check, the value is a list, and
   * the default is a one-element list holding APPLICATION_SOURCE. The help id switches between
   * EXPTYPE_APEXLANG and EXPTYPE.
   */
  public static Option<List<String>> getEXPTYPE_O() {
    return Factory.option(ApexOptions.Symbol.EXPTYPE).abbrevs(new String[]{"exty"}).dataType(List.class).transformer(new Transformer[]{new ToUpperCase()}).transformer(new Transformer[]{new StringList(getExportTypeEnums())}).defaultValue(List.of("APPLICATION_SOURCE")).helpId(isAPEXLangEnabled() ? "EXPTYPE_APEXLANG": "EXPTYPE").build();
  }

  /**
   * Upper-cases the text, then limits it to three words. The default is the literal string "NULL",
   * which is itself one of the allowed values.
   */
  public static final Option<String> AUDITTYPE_O = Factory.option(ApexOptions.Symbol.AUDITTYPE).abbrevs(new String[]{"auty"}).dataType(String.class).transformer(new Transformer[]{new ToUpperCase()}).transformer(new Transformer[]{new StringEnum(new String[]{"NULL", "DATES_ONLY", "NAMES_AND_DATES"})}).defaultValue("NULL").build();
  public static final Option<Boolean> EXPIRNOTIF_O = Factory.option(ApexOptions.Symbol.EXPIRNOTIF).abbrevs(new String[]{"exir"}).defaultValue(false).flag().build();
  public static final Option<Boolean> EXPTRANSLATIONS_O = Factory.option(ApexOptions.Symbol.EXPTRANSLATIONS).abbrevs(new String[]{"extr"}).defaultValue(false).flag().build();
  public static final Option<Boolean> EXPFEEDBACK_O = Factory.option(ApexOptions.Symbol.EXPFEEDBACK).abbrevs(new String[]{"exfe"}).defaultValue(false).flag().build();
  public static final Option<Boolean> EXPTEAMDEVDATA_O = Factory.option(ApexOptions.Symbol.EXPTEAMDEVDATA).abbrevs(new String[]{"exte"}).defaultValue(false).flag().build();
  /**
   * Upper-cased, but no set of allowed values is enforced here.
   */
  public static final Option<String> DEPLOYMENTSYSTEM_O = Factory.option(ApexOptions.Symbol.DEPLOYMENTSYSTEM).abbrevs(new String[]{"desy"}).transformer(new Transformer[]{new ToUpperCase()}).build();
  /**
   * The value is typed as Date through SimpleDateTransformer. The same pattern is reused by
   * CHANGESSINCE_O.
   */
  public static final Option<Date> EXPFEEDBACKSINCE_O = Factory.option(ApexOptions.Symbol.EXPFEEDBACKSINCE).abbrevs(new String[]{"exfs"}).dataType(Date.class).transformer(new Transformer[]{new SimpleDateTransformer()}).build();
  public static final Option<Boolean> EXPORIGINALIDS_O = Factory.option(ApexOptions.Symbol.EXPORIGINALIDS).abbrevs(new String[]{"exoi"}).defaultValue(false).flag().build();
  public static final Option<Boolean> EXPNOSUBSCRIPTIONS_O = Factory.option(ApexOptions.Symbol.EXPNOSUBSCRIPTIONS).abbrevs(new String[]{"exns"}).defaultValue(false).flag().build();
  public static final Option<Boolean> EXPCOMMENTS_O = Factory.option(ApexOptions.Symbol.EXPCOMMENTS).abbrevs(new String[]{"exco"}).defaultValue(false).flag().build();
  /**
   * The default is "Y", and after upper-casing the value is checked against Y, N and I. The
   * leading true is passed to StringEnum as is.
   */
  public static final Option<String> EXPSUPPORTINGOBJECTS_O = Factory.option(ApexOptions.Symbol.EXPSUPPORTINGOBJECTS).abbrevs(new String[]{"exso"}).defaultValue("Y").transformer(new Transformer[]{new ToUpperCase()}).transformer(new Transformer[]{new StringEnum(true, new String[]{"Y", "N", "I"})}).build();
  public static final Option<Boolean> EXPACLASSIGNMENTS_O = Factory.option(ApexOptions.Symbol.EXPACLASSIGNMENTS).abbrevs(new String[]{"exacl"}).defaultValue(false).flag().build();
  /**
   * A list option: items are upper-cased and each one is checked against WORKFLOW and TASK. The
   * default is a one-element list holding the string "NULL".
   */
  public static final Option<List<String>> EXPRUNTIMEINSTANCES_O = Factory.option(ApexOptions.Symbol.EXPRUNTIMEINSTANCES).abbrevs(new String[]{"exrin"}).dataType(List.class).transformer(new Transformer[]{new ToUpperCase()}).transformer(new Transformer[]{new StringList(new StringEnum(new String[]{"WORKFLOW", "TASK"}))}).defaultValue(List.of("NULL")).build();
  /**
   * The path is run through DirectoryExists(true). DIR_OG below differs only by the GENERATE_DIR_H
   * help id.
   */
  public static final Option<String> DIR_O = Factory.option(ApexOptions.Symbol.DIR).abbrevs(new String[]{"di"}).transformer(new Transformer[]{new DirectoryExists(true)}).build();
  public static final Option<String> DIR_OG = Factory.option(ApexOptions.Symbol.DIR).abbrevs(new String[]{"di"}).helpId("GENERATE_DIR_H").transformer(new Transformer[]{new DirectoryExists(true)}).build();
  /**
   * A flag with no defaultValue call, unlike the other flags in this class.
   */
  public static final Option<Boolean> OVERWRITE_FILES_O = Factory.option(ApexOptions.Symbol.OVERWRITE_FILES).abbrevs(new String[]{"ovf"}).flag().build();
  public static final Option<Date> CHANGESSINCE_O = Factory.option(ApexOptions.Symbol.CHANGESSINCE).abbrevs(new String[]{"chs"}).dataType(Date.class).transformer(new Transformer[]{new SimpleDateTransformer()}).build();
  public static final Option<String> CHANGESBY_O = Factory.option(ApexOptions.Symbol.CHANGESBY).abbrevs(new String[]{"chb"}).build();
  public static final Option<Boolean> DEBUG_O = Factory.option(ApexOptions.Symbol.DEBUG).abbrevs(new String[]{"de"}).defaultValue(false).flag().build();
  public static final Option<Boolean> SPLIT_O = Factory.option(ApexOptions.Symbol.SPLIT).abbrevs(new String[]{"sp"}).defaultValue(false).flag().build();
  /**
   * Optional component selection, upper-cased. The _OR twin below adds required() and is the one
   * given to export-components.
   */
  public static final Option<String> EXPCOMPONENTS_O = Factory.option(ApexOptions.Symbol.EXPCOMPONENTS).abbrevs(new String[]{"exc"}).transformer(new Transformer[]{new ToUpperCase()}).build();
  public static final Option<String> EXPCOMPONENTS_OR = Factory.option(ApexOptions.Symbol.EXPCOMPONENTS).abbrevs(new String[]{"exc"}).required().transformer(new Transformer[]{new ToUpperCase()}).build();
  /**
   * Plain string options with no transformer: INPUT serves validate, and INPUT_OIMP serves import
   * with its own help id.
   */
  public static final Option<String> INPUT_O = Factory.option(Symbol.INPUT).abbrevs(new String[]{"i"}).build();
  public static final Option<String> INPUT_OIMP = Factory.option(Symbol.INPUT).helpId("IMPORT_INPUT_H").abbrevs(new String[]{"i"}).build();
  /**
   * BigDecimal id used by import. ID_OG is the same option with the GENERATE_ID_H help id for
   * generate.
   */
  public static final Option<BigDecimal> ID_O = Factory.option(ApexOptions.Symbol.ID).abbrevs(new String[]{"id"}).dataType(BigDecimal.class).transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  public static final Option<BigDecimal> ID_OG = Factory.option(ApexOptions.Symbol.ID).abbrevs(new String[]{"id"}).dataType(BigDecimal.class).helpId("GENERATE_ID_H").transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  public static final Option<BigDecimal> OFFSET_O = Factory.option(ApexOptions.Symbol.OFFSET).abbrevs(new String[]{"of"}).dataType(BigDecimal.class).transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  /**
   * Each pair of SCHEMA, NAME and ALIAS options holds a plain version for import and a _OG version
   * that only adds a generate help id. No case folding is applied to any of them.
   */
  public static final Option<String> SCHEMA_O = Factory.option(ApexOptions.Symbol.SCHEMA).abbrevs(new String[]{"sch"}).build();
  public static final Option<String> SCHEMA_OG = Factory.option(ApexOptions.Symbol.SCHEMA).abbrevs(new String[]{"sch"}).helpId("GENERATE_SCHEMA_H").build();
  public static final Option<String> NAME_O = Factory.option(Symbol.NAME).abbrevs(new String[]{"n"}).build();
  public static final Option<String> NAME_OG = Factory.option(Symbol.NAME).abbrevs(new String[]{"n"}).helpId("GENERATE_NAME_H").build();
  public static final Option<String> ALIAS_O = Factory.option(Symbol.ALIAS).abbrevs(new String[]{"al"}).build();
  public static final Option<String> ALIAS_OG = Factory.option(Symbol.ALIAS).abbrevs(new String[]{"al"}).helpId("GENERATE_ALIAS_H").build();
  public static final Option<String> IMAGE_PREFIX_O = Factory.option(Symbol.IMAGE_PREFIX).abbrevs(new String[]{"impr"}).build();
  public static final Option<String> PROXY_O = Factory.option(Symbol.PROXY).abbrevs(new String[]{"pr"}).build();
  /**
   * A single shared flag instance that getCommandType appends to the five export builders and to
   * generate, only when APEXLang is enabled.
   */
  public static final Option<Boolean> FORCE_O = Factory.option(Symbol.FORCE).abbrevs(new String[]{"f"}).defaultValue(false).flag().build();

  /**
   * Supplies the identifiers that Factory.option and Factory.type key on. Each Symbol is one
   * option or subcommand, and several options reuse one Symbol in their variants.
   */
  public static enum Symbol implements Id {
    EXPORT_TYPE,
    VERSION,
    EXPORT,
    EXPORT_WORKSPACE,
    EXPORT_ALL_WORKSPACES,
    EXPORT_APPLICATION,
    EXPORT_ALL_APPLICATIONS,
    EXPORT_FEEDBACK,
    EXPORT_STATIC_FILES,
    EXPORT_INSTANCE,
    EXPORT_COMPONENTS,
    LIST,
    LOG,
    APPLICATIONID,
    WORKSPACEID,
    INSTANCE,
    EXPWORKSPACE,
    EXPMINIMAL,
    EXITWHENDONE,
    EXPFILES,
    SKIPEXPORTDATE,
    EXPPUBREPORTS,
    EXPSAVEDREPORTS,
    EXPTYPE,
    EXPRUNTIMEINSTANCES,
    AUDITTYPE,
    EXPIRNOTIF,
    EXPTRANSLATIONS,
    EXPFEEDBACK,
    EXPTEAMDEVDATA,
    DEPLOYMENTSYSTEM,
    EXPORIGINALIDS,
    EXPFEEDBACKSINCE,
    EXPNOSUBSCRIPTIONS,
    EXPCOMMENTS,
    EXPSUPPORTINGOBJECTS,
    EXPACLASSIGNMENTS,
    DIR,
    OVERWRITE_FILES,
    CHANGESSINCE,
    CHANGESBY,
    DEBUG,
    SPLIT,
    EXPCOMPONENTS,
    WORKSPACENAME,
    OVERRIDE_APP_WORKSPACE,
    OVERRIDE_APP_ID,
    OVERRIDE_APP_ALIAS,
    OVERRIDE_APP_SCHEMA,
    APEX,
    APPLICATIONNAME,
    VALIDATE,
    INPUT,
    IMPORT,
    ID,
    OFFSET,
    SCHEMA,
    NAME,
    ALIAS,
    IMAGE_PREFIX,
    PROXY,
    FORCE,
    GENERATE;

    @Override
    public String getName() {
      // Rewrites underscores in the default name to hyphens. For example, OVERWRITE_FILES becomes
      // OVERWRITE-FILES, the form the parser works with.
      return Id.super.getName().replace("_", "-");
    }

    @Override
    public String getHelpId() {
      // Turns hyphens back into underscores so help ids keep the underscore form even when the
      // default id is derived from the hyphenated name.
      return Id.super.getHelpId().replace("-", "_");
    }
  }

  /**
   * Builds a new command tree on each call. A caller that holds an earlier tree does not see later
   * changes to the feature switch.
   */
  public static Type getCommandType() {
    // The root APEX type, marked base, takes the subcommands that never depend on the switch
    // directly: version, list, log, export-all-workspaces, export-workspace, export-feedback and
    // export-static-files. Each of these is built in place with its option set. list takes only
    // optional filters, while the export-workspace, export-feedback and export-static-files
    // subcommands require a workspace id.
    TypeBuilder builder = Factory.type(ApexOptions.Symbol.APEX).abbrevs(new String[]{"ax"}).base().add(Factory.type(ApexOptions.Symbol.VERSION).abbrevs(new String[]{"ve"}).build()).add(Factory.type(ApexOptions.Symbol.LIST).abbrevs(new String[]{"li"}).add(APPLICATIONID_OL).add(CHANGESBY_O).add(CHANGESSINCE_O).add(WORKSPACEID_OL).build()).add(Factory.type(ApexOptions.Symbol.LOG).abbrevs(new String[]{"lo"}).build()).add(Factory.type(ApexOptions.Symbol.EXPORT_ALL_WORKSPACES).abbrevs(new String[]{"exaw"}).add(EXPMINIMAL_O).add(SKIPEXPORTDATE_O).add(EXITWHENDONE_O).add(DEBUG_O).add(EXPTEAMDEVDATA_O).add(OVERWRITE_FILES_O).build()).add(Factory.type(ApexOptions.Symbol.EXPORT_WORKSPACE).abbrevs(new String[]{"exwo"}).add(WORKSPACEID_OR).add(EXPMINIMAL_O).add(SKIPEXPORTDATE_O).add(EXITWHENDONE_O).add(DEBUG_O).add(EXPTEAMDEVDATA_O).add(OVERWRITE_FILES_O).build()).add(Factory.type(ApexOptions.Symbol.EXPORT_FEEDBACK).abbrevs(new String[]{"exfe"}).add(WORKSPACEID_OR).add(DEPLOYMENTSYSTEM_O).add(SKIPEXPORTDATE_O).add(EXITWHENDONE_O).add(DEBUG_O).add(EXPFEEDBACKSINCE_O).add(OVERWRITE_FILES_O).build()).add(Factory.type(ApexOptions.Symbol.EXPORT_STATIC_FILES).abbrevs(new String[]{"exsf"}).add(WORKSPACEID_OR).add(EXITWHENDONE_O).add(DEBUG_O).add(SKIPEXPORTDATE_O).add(OVERWRITE_FILES_O).build());
    // The five export builders below are held as TypeBuilder instead of being built at once. This
    // lets FORCE_O be appended conditionally before build() freezes each type. Here both the
    // application id and the workspace id are optional, and DIR_O appears only on this export
    // type.
    TypeBuilder exportType = Factory.type(ApexOptions.Symbol.EXPORT).abbrevs(new String[]{"ex"}).add(APPLICATIONID_O).add(WORKSPACEID_O).add(INSTANCE_O).add(EXPWORKSPACE_O).add(EXPMINIMAL_O).add(EXPFILES_O).add(getEXPTYPE_O()).add(EXPPUBREPORTS_O).add(EXPSAVEDREPORTS_O).add(EXPIRNOTIF_O).add(EXPTRANSLATIONS_O).add(EXPFEEDBACK_O).add(EXPTEAMDEVDATA_O).add(EXPFEEDBACKSINCE_O).add(EXPORIGINALIDS_O).add(EXPNOSUBSCRIPTIONS_O).add(EXPSUPPORTINGOBJECTS_O).add(EXPACLASSIGNMENTS_O).add(EXPCOMPONENTS_O).add(SKIPEXPORTDATE_O).add(DEPLOYMENTSYSTEM_O).add(DIR_O).add(SPLIT_O).add(DEBUG_O).add(EXPCOMMENTS_O).add(EXITWHENDONE_O).add(OVERWRITE_FILES_O).add(AUDITTYPE_O).add(EXPRUNTIMEINSTANCES_O);
    // Requires an application id through APPLICATIONID_OR. It gets its own getEXPTYPE_O instance
    // like the other export builders.
    TypeBuilder exportApplication = Factory.type(ApexOptions.Symbol.EXPORT_APPLICATION).abbrevs(new String[]{"exap"}).add(APPLICATIONID_OR).add(getEXPTYPE_O()).add(SPLIT_O).add(EXITWHENDONE_O).add(SKIPEXPORTDATE_O).add(EXPPUBREPORTS_O).add(EXPSAVEDREPORTS_O).add(EXPIRNOTIF_O).add(EXPTRANSLATIONS_O).add(EXPORIGINALIDS_O).add(EXPNOSUBSCRIPTIONS_O).add(EXPCOMMENTS_O).add(EXPSUPPORTINGOBJECTS_O).add(EXPACLASSIGNMENTS_O).add(DEBUG_O).add(EXPCOMPONENTS_O).add(OVERWRITE_FILES_O).add(AUDITTYPE_O).add(EXPRUNTIMEINSTANCES_O);
    // Instance-wide export, so it takes neither an application id nor a workspace id.
    TypeBuilder exportInstanceType = Factory.type(ApexOptions.Symbol.EXPORT_INSTANCE).abbrevs(new String[]{"exin"}).add(getEXPTYPE_O()).add(SPLIT_O).add(SKIPEXPORTDATE_O).add(EXPPUBREPORTS_O).add(EXPSAVEDREPORTS_O).add(EXPIRNOTIF_O).add(EXPTRANSLATIONS_O).add(EXPORIGINALIDS_O).add(EXPNOSUBSCRIPTIONS_O).add(EXPCOMMENTS_O).add(EXPSUPPORTINGOBJECTS_O).add(EXPACLASSIGNMENTS_O).add(EXITWHENDONE_O).add(DEBUG_O).add(EXPCOMPONENTS_O).add(OVERWRITE_FILES_O).add(EXPRUNTIMEINSTANCES_O);
    // The only builder that requires both an application id and a component list: APPLICATIONID_OR
    // plus EXPCOMPONENTS_OR.
    TypeBuilder exportComponentsType = Factory.type(ApexOptions.Symbol.EXPORT_COMPONENTS).abbrevs(new String[]{"exco"}).add(APPLICATIONID_OR).add(getEXPTYPE_O()).add(SPLIT_O).add(SKIPEXPORTDATE_O).add(EXPPUBREPORTS_O).add(EXPSAVEDREPORTS_O).add(EXPIRNOTIF_O).add(EXPTRANSLATIONS_O).add(EXPORIGINALIDS_O).add(EXPNOSUBSCRIPTIONS_O).add(EXPCOMMENTS_O).add(EXPSUPPORTINGOBJECTS_O).add(EXITWHENDONE_O).add(EXPACLASSIGNMENTS_O).add(DEBUG_O).add(EXPCOMPONENTS_OR).add(OVERWRITE_FILES_O);
    // Requires a workspace id so the exported applications come from a single workspace.
    TypeBuilder exportAllApplicationsType = Factory.type(ApexOptions.Symbol.EXPORT_ALL_APPLICATIONS).abbrevs(new String[]{"exaa"}).add(WORKSPACEID_OR).add(getEXPTYPE_O()).add(SPLIT_O).add(SKIPEXPORTDATE_O).add(EXPPUBREPORTS_O).add(EXPSAVEDREPORTS_O).add(EXPIRNOTIF_O).add(EXPTRANSLATIONS_O).add(EXPORIGINALIDS_O).add(EXPNOSUBSCRIPTIONS_O).add(EXPCOMMENTS_O).add(EXPSUPPORTINGOBJECTS_O).add(EXITWHENDONE_O).add(EXPACLASSIGNMENTS_O).add(DEBUG_O).add(EXPCOMPONENTS_O).add(OVERWRITE_FILES_O).add(EXPRUNTIMEINSTANCES_O);
    // FORCE_O must be added here, before the build() calls below. Adding it after a type is built
    // would leave that type without the option.
    if (isAPEXLangEnabled()) {
      exportType.add(FORCE_O);
      exportApplication.add(FORCE_O);
      exportComponentsType.add(FORCE_O);
      exportAllApplicationsType.add(FORCE_O);
      exportInstanceType.add(FORCE_O);
    }

    // The build calls run only after the conditional FORCE additions, so the built types reflect
    // the switch.
    builder.add(exportType.build());
    builder.add(exportApplication.build());
    builder.add(exportInstanceType.build());
    builder.add(exportComponentsType.build());
    builder.add(exportAllApplicationsType.build());
    // Reads the switch a second time. The generate, validate and import subcommands exist only
    // when it returns true.
    if (isAPEXLangEnabled()) {
      // Uses the _OG option variants, which differ from the import ones only in their help ids.
      // FORCE_O is also added here.
      builder.add(Factory.type(ApexOptions.Symbol.GENERATE).abbrevs(new String[]{"gen"}).add(DIR_OG).add(WORKSPACEID_OG).add(ID_OG).add(NAME_OG).add(ALIAS_OG).add(SCHEMA_OG).add(FORCE_O).build());
      builder.add(Factory.type(ApexOptions.Symbol.VALIDATE).abbrevs(new String[]{"val"}).add(INPUT_O).add(WORKSPACEID_OV).build());
      // Import takes an optional workspace id and id, a numeric offset, and plain text for schema,
      // name, alias, image prefix and proxy.
      builder.add(Factory.type(ApexOptions.Symbol.IMPORT).abbrevs(new String[]{"imp"}).add(INPUT_OIMP).add(WORKSPACEID_OIMP).add(ID_O).add(OFFSET_O).add(SCHEMA_O).add(NAME_O).add(ALIAS_O).add(IMAGE_PREFIX_O).add(PROXY_O).build());
    }
    // Builds the whole tree from the root builder after all subcommands have been added.
    return builder.build();
  }

  /**
   * Override options upper-case their text. As static fields they are initialized after the
   * earlier constants, in textual order.
   */
  public static final Option<String> OVERRIDE_APP_WORKSPACE_O = Factory.option(ApexOptions.Symbol.OVERRIDE_APP_WORKSPACE).abbrevs(new String[]{"ovaw"}).transformer(new Transformer[]{new ToUpperCase()}).build();
  /**
   * A numeric override typed as BigDecimal, parsed like the application id options.
   */
  public static final Option<BigDecimal> OVERRIDE_APP_ID_O = Factory.option(ApexOptions.Symbol.OVERRIDE_APP_ID).abbrevs(new String[]{"ovai"}).dataType(BigDecimal.class).transformer(new Transformer[]{new BigDecimalTransformer()}).build();
  public static final Option<String> OVERRIDE_APP_ALIAS_O = Factory.option(ApexOptions.Symbol.OVERRIDE_APP_ALIAS).abbrevs(new String[]{"ovaa"}).transformer(new Transformer[]{new ToUpperCase()}).build();
  /**
   * Upper-cases the text first and then passes it through DbSchemaTransformer.
   */
  public static final Option<String> OVERRIDE_APP_SCHEMA_O = Factory.option(ApexOptions.Symbol.OVERRIDE_APP_SCHEMA).abbrevs(new String[]{"ovas"}).transformer(new Transformer[]{new ToUpperCase()}).transformer(new Transformer[]{new DbSchemaTransformer()}).build();
}
