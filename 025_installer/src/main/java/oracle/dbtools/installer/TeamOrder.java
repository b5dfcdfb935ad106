/*
 * Reads the team names for one installer process from its order file under db/ and keeps them in
 * document order, so callers can run each team's scripts in that sequence. getTeamOrderList builds
 * the file path from the process name and delegates to getTeamOrder, which loads and parses the
 * resource. A missing file, a missing stream or a team without a name stops the read with an
 * exception.
 */
package oracle.dbtools.installer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.XPaths;

/**
 * Reads the order in which the teams' scripts run for a process, from the process's order file,
 * e.g. {@code db/install/install_order.xml}:
 *
 * <pre>
 * &lt;teams&gt;
 *   &lt;team name="core"/&gt;
 *   &lt;team name="devrt"/&gt;
 * &lt;/teams&gt;
 * </pre>
 */
public class TeamOrder {

    private static final String TEAM = "team";
    private static final String NAME = "name";
    private static final String ORDER_SUFFIX = "_order.xml";

    /**
     * @param clResources the class loader resources
     * @param processType the process, e.g. install
     * @return the team names in the order they run
     * @throws IOException if the order file is missing or cannot be parsed
     */
    public static List<String> getTeamOrderList(ClassLoaderResources clResources, String processType) throws IOException {
        // For example, process install gives install/install_order.xml, read under db/.
        return new TeamOrder().getTeamOrder(clResources, processType + "/" + processType + ORDER_SUFFIX, ScriptXML.DB_FOLDER);
    }

    /**
     * @param clResources the class loader resources
     * @param filePath    the order file, relative to baseDir
     * @param baseDir     the base folder of the script resources
     * @return the team names in document order
     * @throws IOException if the order file is missing or cannot be parsed
     */
    public List<String> getTeamOrder(ClassLoaderResources clResources, String filePath, String baseDir) throws IOException {
        final Resources container = ResourcesContainer.builder(clResources).base(baseDir).build();
        final Resource resource = container.get(filePath);
        if (resource == null) {
            throw new IOException(InstallerMessages.format("ERR_RESOURCE_NULL", baseDir + filePath));
        }
        final List<String> teams = new ArrayList<>();
        try (InputStream content = resource.inputStream()) {
            if (content == null) {
                throw new IOException(InstallerMessages.format("ERR_CONTENT_NULL", baseDir + filePath));
            }
            final Document doc = XPaths.parse(content);
            // Team elements are found at any depth, in document order; a name that appears twice
            // is kept twice.
            final NodeList teamNodes = doc.getElementsByTagName(TEAM);
            for (int i = 0; i < teamNodes.getLength(); i++) {
                final String name = ((Element) teamNodes.item(i)).getAttribute(NAME);
                // One unnamed team aborts the whole list rather than being skipped.
                if (NullOrEmpty.nullOrEmpty(name)) {
                    throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ATTR_NAME", NAME, filePath));
                }
                teams.add(name);
            }
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        return teams;
    }
}
