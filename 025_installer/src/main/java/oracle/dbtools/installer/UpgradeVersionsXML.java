package oracle.dbtools.installer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.install.VersionFormat;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.XPaths;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class processes the upgrade versions xml file.
 */
public class UpgradeVersionsXML
{
	/**
	 * Holds only the upgrade versions later than schemaVer, in document order; it stays null when
	 * the parsed document has no child nodes.
	 */
	private List<String> versions; /* list of upgrade versions */
	/**
	 * Filled with LinkedHashMap, so iteration follows document order; a version appears only if it
	 * has at least one team element, and the map stays null when none do.
	 */
	private Map<String, List<String>> versionFolders; /* key is the version,
																											 * value is a list
																											 * of folders that
																											 * need processing
																											 */
	private Scripts initScripts; /* Set of initial scripts to process */
	/**
	 * Each script set is null when the document has no element with the matching tag, so callers
	 * must check for null.
	 */
	private Scripts finalScripts; /* Set of final scripts to process */
	private Scripts updVersionScripts; /* Set of update version scripts to process */

	// relative folder under db/
	private static final String UPGRADEFOLDER = "upgrade/";

	// Upgrades are defined in upgrade_versions.xml in folder upgrade/
	private static final String UPGRADEVERSIONSXML = UPGRADEFOLDER + "upgrade_versions.xml";

	// Elements within upgrade_versions.xml
	private static final String UPGRADE = "upgrade"; /* upgrade version, such as 20.1 */
	private static final String TEAM = "team"; /* defines the team, such as devrt, etc. */
	private static final String SCRIPT = "script"; /* defines the specific script to process */
	private static final String INITSCRIPT = "init-script"; /* elements that defines the
																													 * initial scripts
																													 */
	private static final String FINALSCRIPT = "final-script"; /* elements that defines the
																														 * final scripts
																														 */
	private static final String VERSIONSCRIPT = "update-schema-version"; /* script to update the version */
	/**
	 * Optional script attribute; getAttribute returns an empty string when it is absent, and that
	 * value is passed on to Scripts.create as it stands.
	 */
	private static final String FILEPATH="filePath";
	// Attributes within an upgrade_versions.xml element
	private static final String NAME = "name"; /* name of the script */
	private static final String VERSION = "version"; /* version, such as 20.1 */

	/**
	 * Gets list of versions, version-folder-team map, initialScripts, and
	 * finalScripts for the specified schemaVer.
	 *
	 * @param clResources
	 *          ClassLoaderResources
	 * @param params
	 *          SecureConfiguration
	 * @param schemaVer
	 *          String
	 * @return UpgradeVersionsXML instance
	 * @throws IOException
	 *           If resource cannot be opened/read
	 */
	public final static UpgradeVersionsXML getUpgradeVersions(final ClassLoaderResources clResources, final SecureConfiguration params, final String schemaVer) throws IOException
	{
		// Every call parses the file anew; nothing is cached between calls.
		return new UpgradeVersionsXML(clResources, params, schemaVer);
	}

	/**
	 * Constructor for all the upgrade versions xml file processing.
	 *
	 * @param clResources
	 *          ClassLoaderResources
	 * @param params
	 *          SecureConfiguration
	 * @param schemaVer
	 *          String
	 * @throws IOException
	 *           If resource cannot be opened/read
	 */
	private UpgradeVersionsXML(final ClassLoaderResources clResources, final SecureConfiguration params, final String schemaVer) throws IOException
	{
		loadUpgradeVersions(clResources, params, schemaVer);
	}

	/**
	 * Load the contents of upgrade_versions.xml from the /db/upgrade folder.
	 *
	 * @param clResources
	 *          ClassLoaderResources
	 * @param params
	 *          SecureConfiguration
	 * @param schemaVer
	 *          String
	 * @throws IOException
	 *           If resource cannot be opened/read
	 */
	private void loadUpgradeVersions(final ClassLoaderResources clResources, final SecureConfiguration params, final String schemaVer) throws IOException
	{
		// Any failure, including the IllegalStateException thrown for a missing attribute, reaches
		// the caller as an IOException; an IOException passes through unwrapped.
		try{
		// Go to the /db base folder to load the upgrade/upgrade_versions.xml file
		final Resources container = ResourcesContainer.builder(clResources).base("db/").build();
		// Load the upgrade_versions.xml file
		final String scriptXml = UPGRADEVERSIONSXML;
		// The resource path is taken relative to the db/ base, so it resolves to
		// db/upgrade/upgrade_versions.xml.
		final Resource resource = container.get(UPGRADEVERSIONSXML);
		if (resource == null)
			throw new IOException(InstallerMessages.format("ERR_RESOURCE_NULL", UPGRADEVERSIONSXML));

		/* Process the upgrade_versions.xml file to get all required info for an upgrade. */
		try (InputStream content = resource.inputStream();)
		{
			if (content == null)
				throw new IOException(InstallerMessages.format("ERR_CONTENT_NULL", UPGRADEVERSIONSXML));
			// Must run inside the try-with-resources so that the stream stays open while it is
			// parsed and is closed afterwards, even if parsing fails.
			versionsFromXML(content, params, schemaVer);
		}
}catch(Exception e)
{
	if (e instanceof IOException)
		throw (IOException)e;
	else 
		throw new IOException (e);
}
	}

	/**
	 * Scan the upgrade_versions.xml file for the upgrade versions that
	 * schemaVer is earlier than.
	 *
	 * @param content
	 *          Upgrade_versions.xml stream
	 * @param params
	 *          SecureConfiguration
	 * @param schemaVer
	 *          String
	 * @throws IOException
	 *           if there is an error from parsing the xml file.
	 */
	private void versionsFromXML(final InputStream content, final SecureConfiguration params, final String schemaVer) throws IOException
	{
		try{
		// A null or empty schema version is rejected before parsing, because every version
		// comparison below needs it.
		if (NullOrEmpty.nullOrEmpty(schemaVer))
			throw new IOException (InstallerMessages.format("ERRORINVALIDSCHEMAVER",schemaVer));
		// Reset first so that a document without child nodes leaves versions null rather than
		// empty.
		versions = null;
		final Document doc = XPaths.parse(content);
		Node upgradeNode;
		if (doc.hasChildNodes())
		{
			versions = new ArrayList<String>();
			// getElementsByTagName searches the whole tree, so an upgrade element at any depth
			// counts, not only top-level ones.
			final NodeList upgradeNodeList = doc.getElementsByTagName(UPGRADE);
			if (upgradeNodeList != null && upgradeNodeList.getLength() > 0)
			{
				for (int i = 0; i < upgradeNodeList.getLength(); i++)
				{
					// Go through all of the upgrades and add the versions that schemaVer is earlier than
					upgradeNode = upgradeNodeList.item(i);
					// The cast cannot fail, because getElementsByTagName returns only Element
					// nodes.
					Element e = (Element)upgradeNode; /* should be an element type */
					final String upgradeVersion = e.getAttribute(VERSION);
					if (NullOrEmpty.nullOrEmpty(upgradeVersion))
						throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ATTR_NAME", VERSION, UPGRADEVERSIONSXML));

					// A version is kept only when schemaVer is strictly earlier; for example, with
					// schemaVer 20.1, an upgrade version of 20.1 is skipped and 20.2 is added.
					if (VersionFormat.isEarlierVersion(schemaVer, upgradeVersion))
					{
						versions.add(upgradeVersion);

						// Get the list of team folders for this upgrade version
						final List<String> teamFolders = getTeamFolders(upgradeVersion, upgradeNode);
						// A version with no team folders is still listed in versions but left out
						// of versionFolders, so on its own it does not make isUpgradeRequired
						// return true.
						if (!NullOrEmpty.nullOrEmpty(teamFolders))
						{
							if (versionFolders == null)
								versionFolders = new LinkedHashMap<String, List<String>>();
							versionFolders.put(upgradeVersion, teamFolders);
						}
					}
				}
				// The script sets are read only when at least one upgrade element exists, whatever
				// the schema version, so they can be non-null even when no upgrade is required.
				initScripts = getScripts(params, doc, INITSCRIPT, UPGRADEFOLDER);
				finalScripts = getScripts(params, doc, FINALSCRIPT, UPGRADEFOLDER);
				updVersionScripts = getScripts(params, doc, VERSIONSCRIPT, UPGRADEFOLDER);
			}
		}
		}catch(Exception e)
		{
			// Wraps an IOException as well, so a caller may see an IOException whose cause is
			// another IOException.
			throw new IOException (e);
		}
	}

	/**
	 * Gets the scripts listed within the given parent script elements.
	 *
	 * @param params
	 *          SecureConfiguration
	 * @param doc
	 *          Upgrade_versions.xml document
	 * @param parentScriptElementName
	 *          Tag name for script element
	 * @param scriptfolder
	 *          folder to search for scripts
	 * @return Scripts
	 * @throws Exception
	 */
	private Scripts getScripts(final SecureConfiguration params, final Document doc, final String parentScriptElementName, final String scriptfolder) throws Exception
	{
		Scripts scripts = null;
		final NodeList parentScriptNodeList = doc.getElementsByTagName(parentScriptElementName);
		// Returns null rather than an empty Scripts when the tag is missing; an element with no
		// script children instead yields an empty Scripts.
		if (parentScriptNodeList != null && parentScriptNodeList.getLength() > 0)
		{
			scripts = new Scripts(scriptfolder);
			scripts.setScriptType("upgrade");
			for (int i = 0; i < parentScriptNodeList.getLength(); i++)
			{
				final Node parentScriptNode = parentScriptNodeList.item(i);
				// Script elements are all within the parent script element
				if ((parentScriptNode instanceof Element) && parentScriptNode.getNodeName().equals(parentScriptElementName))
				{
					final NodeList scriptNodeList = parentScriptNode.getChildNodes();
					for (int j = 0; j < scriptNodeList.getLength(); j++)
					{
						final Node scriptNode = scriptNodeList.item(j);
						// Only direct script children are taken; text, comments and deeper nesting
						// are ignored.
						if ((scriptNode instanceof Element) && scriptNode.getNodeName().equals(SCRIPT))
						{
							final Element e = (Element)scriptNode; /* should be an element type */
							final String scriptName = e.getAttribute(NAME);
							final String nlsDescrip = e.getAttribute("nls_descrip");
							final String filePath =e.getAttribute(FILEPATH);
							// Only the name is mandatory; nls_descrip and filePath come back as
							// empty strings when absent.
							if (NullOrEmpty.nullOrEmpty(scriptName))
								throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ATTR_NAME", NAME, UPGRADEVERSIONSXML));

							// Check for arguments and the conditions to see if this script requires processing
							List<String> args = ScriptXML.getArguments(scriptName, scriptNode, params, UPGRADEVERSIONSXML);
							scripts.create(scriptName, args, nlsDescrip, filePath);
						}
					}
				}
			}
		}
		return scripts;
	}

	/**
	 * Gets the list of team folders for an upgrade version.
	 *
	 * @param version
	 *          String: Upgrade version
	 * @param upgradeNode
	 *          Node
	 * @return List<String> (List of folders with scripts to process), empty if
	 *         none found.
	 * @throws Exception
	 */
	private List<String> getTeamFolders(final String version, final Node upgradeNode) throws Exception
	{
		// Duplicate team names are kept, so the same folder can appear twice.
		List<String> teams = new ArrayList<String>();
		if (upgradeNode.hasChildNodes())
		{
			final NodeList teamNodeList = upgradeNode.getChildNodes();
			for (int i = 0; i < teamNodeList.getLength(); i++)
			{
				final Node teamNode = teamNodeList.item(i);
				// team elements are directly within the version
				if ((teamNode instanceof Element) && teamNode.getNodeName().equals(TEAM))
				{
					final Element e = (Element)teamNode; /* should be an element type */
					final String name = e.getAttribute(NAME);
					if (NullOrEmpty.nullOrEmpty(name))
						throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ATTR_NAME", NAME, UPGRADEVERSIONSXML));
					teams.add(getVersionTeamFolder(version, name));
				}
			}
		}
		return teams;
	}

	/**
	 * Get the folder for the team with respect to the /db folder.
	 *
	 * @param version
	 *          String: Upgrade version
	 * @param teamName
	 *          String: Name of the team folder under the upgrade version folder
	 * @return String (upgrade team folder)
	 */
	private String getVersionTeamFolder(final String version, final String teamName)
	{
		// Example: version 20.2 and team devrt give upgrade/20.2/devrt/, relative to db/.
		return UPGRADEFOLDER + version + "/" + teamName + "/";
	}

	protected List<String> getVersions()
	{
		return versions;
	}

	/**
	 * @return Returns the versionFolders.
	 */
	public Map<String, List<String>> getVersionFolders()
	{
		return versionFolders;
	}

	/**
	 * @return Return the initScripts.
	 */
	public Scripts getInitialScripts()
	{
		return initScripts;
	}

	/**
	 * @return Return the finalScripts.
	 */
	public Scripts getFinalScripts()
	{
		return finalScripts;
	}

	/**
	 * @return Return the update version Scripts.
	 */
	public Scripts getUpdateVersionScripts()
	{
		return updVersionScripts;
	}

	/**
	 * Check if upgrade processing is required. Upgrade is required if the
	 * versionFolders map is not empty.
	 */
	protected boolean isUpgradeRequired()
	{
		// Only versionFolders decides; a later version whose upgrade element has no teams does not
		// count.
		if ((versionFolders == null) || versionFolders.isEmpty())
			return false;
		return true;
	}
}
