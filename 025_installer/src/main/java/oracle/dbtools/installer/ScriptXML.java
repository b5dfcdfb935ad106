/*
 * Turns one team's script xml file into an ordered Scripts set for a single installer process.
 * Each static getter picks a process and a file name, builds the folder path under db/, and passes
 * it to getScripts. getScripts loads the resource, walks every script element and asks
 * getArguments for that script's argument list. getArguments checks the conditions against the
 * shared installer parameters, reading secret values in plain text through value, and returns null
 * to drop a script, which Scripts.create then ignores. A missing or unreadable file fails with
 * IOException and a malformed element with IllegalStateException.
 */
package oracle.dbtools.installer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.util.XPaths;

/**
 * Reads the scripts a team runs for one process from its script xml file, e.g.
 * {@code db/install/core/install.xml}:
 *
 * <pre>
 * &lt;scripts&gt;
 *   &lt;script name="core_install.sql" nls_descrip="..." filePath="..."&gt;
 *     &lt;condition param="cdb.install" value="TRUE"/&gt;
 *     &lt;arg param="schema.name"/&gt;
 *     &lt;arg value="literal"/&gt;
 *   &lt;/script&gt;
 * &lt;/scripts&gt;
 * </pre>
 *
 * A script runs only when all of its conditions hold; its arguments are taken from the installer
 * parameters or given literally, in document order.
 */
public class ScriptXML {

    /** Base folder of the product's own script resources */
    static final String DB_FOLDER = "db/";

    /**
     * Element and attribute names read from the script xml; they must match the file exactly,
     * since DOM tag and attribute lookups are case sensitive.
     */
    private static final String SCRIPT = "script";
    private static final String ARG = "arg";
    private static final String CONDITION = "condition";
    private static final String NAME = "name";
    private static final String PARAM = "param";
    private static final String VALUE = "value";
    private static final String NOT_VALUE = "not-value";
    private static final String NLS_DESCRIP = "nls_descrip";
    private static final String FILEPATH = "filePath";
    private static final String XML_SUFFIX = ".xml";

    /**
     * The folder must end with a slash, because getScripts joins it directly to the file name; the
     * static getters always add one.
     */
    private final String fileName;
    private final String folder;
    private final SecureConfiguration params;

    /**
     * @param fileName   name of the script xml file, e.g. install.xml
     * @param teamFolder folder holding the file and the scripts, relative to the base folder
     * @param params     installer parameters
     */
    public ScriptXML(String fileName, String teamFolder, SecureConfiguration params) {
        this.fileName = fileName;
        this.folder = teamFolder;
        this.params = params;
    }

    /**
     * @param clResources the class loader resources
     * @param baseDir     the base folder of the script resources, e.g. db/
     * @return the scripts to run, never null
     * @throws IOException if the file is missing or cannot be parsed
     */
    public Scripts getScripts(ClassLoaderResources clResources, String baseDir) throws IOException {
        // For example, folder install/core/ and file install.xml give install/core/install.xml,
        // looked up relative to baseDir.
        final String xmlPath = folder + fileName;
        final Resources container = ResourcesContainer.builder(clResources).base(baseDir).build();
        final Resource resource = container.get(xmlPath);
        if (resource == null) {
            throw new IOException(InstallerMessages.format("ERR_RESOURCE_NULL", baseDir + xmlPath));
        }
        final Scripts scripts = new Scripts(folder);
        // The script type is the file name without a trailing .xml: install_common.xml gives
        // install_common, while a name without the suffix is kept whole.
        scripts.setScriptType(fileName.substring(0, fileName.length() - (fileName.endsWith(XML_SUFFIX) ? XML_SUFFIX.length() : 0)));
        try (InputStream content = resource.inputStream()) {
            // A resource that exists but yields no stream is reported apart from one that is
            // missing.
            if (content == null) {
                throw new IOException(InstallerMessages.format("ERR_CONTENT_NULL", baseDir + xmlPath));
            }
            final Document doc = XPaths.parse(content);
            // getElementsByTagName finds script elements at any depth, in document order, so the
            // order in the file is the order the scripts are kept in.
            final NodeList scriptNodes = doc.getElementsByTagName(SCRIPT);
            for (int i = 0; i < scriptNodes.getLength(); i++) {
                final Element e = (Element) scriptNodes.item(i);
                final String scriptName = e.getAttribute(NAME);
                // One script element without a name stops the whole read, so no partial set is
                // returned.
                if (NullOrEmpty.nullOrEmpty(scriptName)) {
                    throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ATTR_NAME", NAME, xmlPath));
                }
                // A null argument list from getArguments means a condition failed; create skips
                // it, so the script is left out rather than run without arguments.
                scripts.create(scriptName, getArguments(scriptName, e, params, xmlPath), e.getAttribute(NLS_DESCRIP),
                        e.getAttribute(FILEPATH));
            }
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        return scripts;
    }

    /**
     * Reads the arguments of a script and checks its conditions.
     *
     * @param scriptName the script's name, for messages
     * @param scriptNode the script element
     * @param params     installer parameters the arguments and conditions refer to
     * @param xmlName    the xml file, for messages
     * @return the argument values in document order, or null when a condition does not hold and
     *         the script is not to be run
     */
    public static List<String> getArguments(String scriptName, Node scriptNode, SecureConfiguration params, String xmlName) {
        // Conditions and arguments may be mixed in any order and are handled in one pass over the
        // direct children, so a failing condition discards any arguments already collected.
        final List<String> args = new ArrayList<>();
        final NodeList children = scriptNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node child = children.item(i);
            // Text, whitespace and comment nodes between elements are skipped; elements with other
            // names are ignored as well.
            if (!(child instanceof Element)) {
                continue;
            }
            final Element e = (Element) child;
            if (CONDITION.equals(e.getNodeName())) {
                final String param = e.getAttribute(PARAM);
                if (NullOrEmpty.nullOrEmpty(param)) {
                    throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ATTR_NAME", PARAM, xmlName));
                }
                // A parameter that is not set compares as the empty string, so value="" holds when
                // cdb.install is absent. The match ignores case, so value="TRUE" holds for a set
                // value of true.
                final String actual = value(params, param);
                if (e.hasAttribute(VALUE) && !e.getAttribute(VALUE).equalsIgnoreCase(actual == null ? "" : actual)) {
                    return null;
                }
                // not-value drops the script when the parameter matches it, ignoring case; an
                // absent parameter matches not-value="". If both attributes are present, both
                // tests must pass.
                if (e.hasAttribute(NOT_VALUE) && e.getAttribute(NOT_VALUE).equalsIgnoreCase(actual == null ? "" : actual)) {
                    return null;
                }
            } else if (ARG.equals(e.getNodeName())) {
                // param wins when both attributes are given. A parameter that is not set becomes
                // an empty argument, so the positions of the later arguments do not shift.
                if (e.hasAttribute(PARAM)) {
                    final String actual = value(params, e.getAttribute(PARAM));
                    args.add(actual == null ? "" : actual);
                } else if (e.hasAttribute(VALUE)) {
                    args.add(e.getAttribute(VALUE));
                } else {
                    // An arg element with neither param nor value stops the read.
                    throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ATTR_NAME", PARAM, xmlName));
                }
            }
        }
        return args;
    }

    /**
     * Returns null only when the parameter is not set. A secret parameter has its encryption
     * prefix stripped and is decrypted, so conditions and arguments always compare and pass plain
     * text.
     */
    private static String value(SecureConfiguration params, String name) {
        final TextOrTextSecret value = params.getTextOrTextSecret(name);
        if (value == null) {
            return null;
        }
        if (value.isSecret()) {
            return SecretsUtil.decryptSecret(SecretsUtil.stripEncryptionPrefix(value.getSecret()));
        }
        return value.getText();
    }

    // Script sets of the product's own processes, under db/<process>/<team>/<process>.xml

    public static Scripts getInstallScripts(ClassLoaderResources clResources, String team, SecureConfiguration params,
            boolean installCommonUserOnly) throws IOException {
        // The reduced set of the core team creates the common users only
        return processScripts(clResources, team, params, "install", installCommonUserOnly ? "install_common.xml" : "install.xml");
    }

    /**
     * @param teamPath the upgrade folder of a team, e.g. upgrade/20.2/devrt/
     * @param common   true for the team's upgrade_common.xml, false for its upgrade.xml
     */
    public static Scripts getUpgradeScripts(ClassLoaderResources clResources, String teamPath, SecureConfiguration params,
            boolean common) throws IOException {
        // For example, upgrade/20.2/devrt becomes upgrade/20.2/devrt/, so the folder joins cleanly
        // with the file name.
        final String folder = teamPath.endsWith("/") ? teamPath : teamPath + "/";
        if (common) {
            // Not every team upgrades common objects: a missing upgrade_common.xml means nothing to run
            final Resources container = ResourcesContainer.builder(clResources).base(DB_FOLDER).build();
            if (container.get(folder + "upgrade_common.xml") == null) {
                // Unlike every other getter, this one can return null, so callers asking for the
                // common upgrade must check for it.
                return null;
            }
        }
        // The regular upgrade.xml is never checked first; when it is missing, getScripts throws.
        return new ScriptXML(common ? "upgrade_common.xml" : "upgrade.xml", folder, params).getScripts(clResources, DB_FOLDER);
    }

    public static Scripts getMigrationScripts(ClassLoaderResources clResources, String team, SecureConfiguration params) throws IOException {
        return processScripts(clResources, team, params, "migrate.apex.rest");
    }

    public static Scripts getConfiguredScripts(ClassLoaderResources clResources, String team, SecureConfiguration params) throws IOException {
        return processScripts(clResources, team, params, "configure.gateway");
    }

    public static Scripts getRemoveConfiguredScripts(ClassLoaderResources clResources, String team, SecureConfiguration params) throws IOException {
        return processScripts(clResources, team, params, "remove.gateway");
    }

    public static Scripts getUninstallScripts(ClassLoaderResources clResources, String team, SecureConfiguration params) throws IOException {
        return processScripts(clResources, team, params, "uninstall");
    }

    public static Scripts getValidateScripts(ClassLoaderResources clResources, String team, SecureConfiguration params) throws IOException {
        return processScripts(clResources, team, params, "validate");
    }

    public static Scripts getChangePasswordScripts(ClassLoaderResources clResources, String team, SecureConfiguration params) throws IOException {
        return processScripts(clResources, team, params, "change.password");
    }

    /**
     * @param processType export.snapshot or import.snapshot
     */
    public static Scripts getExportOrImportScripts(ClassLoaderResources clResources, String team, SecureConfiguration params,
            String processType) throws IOException {
        return processScripts(clResources, team, params, processType);
    }

    public static Scripts getAdbScripts(ClassLoaderResources clResources, String team, SecureConfiguration params) throws IOException {
        return processScripts(clResources, team, params, "adb");
    }

    private static Scripts processScripts(ClassLoaderResources clResources, String team, SecureConfiguration params,
            String processType) throws IOException {
        // The file is named after the process, for example validate gives validate.xml.
        return processScripts(clResources, team, params, processType, processType + XML_SUFFIX);
    }

    private static Scripts processScripts(ClassLoaderResources clResources, String team, SecureConfiguration params,
            String processType, String fileName) throws IOException {
        // The folder is process/team/, so validate for team core reads
        // db/validate/core/validate.xml.
        return new ScriptXML(fileName, processType + "/" + team + "/", params).getScripts(clResources, DB_FOLDER);
    }
}
