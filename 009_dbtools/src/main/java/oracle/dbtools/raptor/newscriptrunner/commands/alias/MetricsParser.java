/*
 * Reads metric definition XML and turns each querytype element under a top-level node into an
 * Alias. The element's id attribute becomes the name and its queries child becomes the queries;
 * the description is empty, the group is "system" and nullDefaults is true. processXML clears and
 * returns the same shared list on each call, so results must be consumed before the next parse.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MetricsParser {
    private static final String ID = "id";

    private static final String QUERYTYPE = "querytype";
    
    private static final String QUERIES = "queries";


    protected static Logger LOGGER = Logger.getLogger(MetricsParser.class.getName());

    ArrayList<Alias> aliases = new ArrayList<>();

    public MetricsParser() {
    }

    // process URL and return Aliases
    public ArrayList<Alias> processXML(URL u) throws Exception {
        return processXML(u.openStream());
    }

    // process stream and return Aliases
    public ArrayList<Alias> processXML(InputStream is) throws Exception {

        try {
            DOMParser parser = new DOMParser();
            // Clearing also empties the list returned by an earlier call.
            aliases.clear();
            parser.setPreserveWhitespace(false);
            // External entities resolve to empty input, so no outside resource is read.
            parser.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            parser.parse(is);
            XMLDocument document = parser.getDocument();
            NodeList rootNodes = document.getChildNodes();
            for (int i = 0; i < rootNodes.getLength(); i++) {
                processNodes(rootNodes.item(i));
            }
        } finally {
            // The stream is closed even when parsing fails, and close errors are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
        }
        return aliases;
    }

    // create an alias for each querytype child
    private void processNodes(Node item) {
        NodeList children = item.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String childName = child.getNodeName();
            // Only direct querytype children of a top-level node are taken, matched
            // case-insensitively.
            if (childName.equalsIgnoreCase(QUERYTYPE)) {
                newItem(child);
            }
        }
    }
    
    private void newItem(Node child) {
        String aliasname = XMLHelper.getAttributeNode(child, ID);
        String description = "";
        // Starts with an empty ObjectQueries, so an element without queries still yields an alias;
        // a later queries child replaces it, and the last one wins.
        ObjectQueries queries = new ObjectQueries(null);

        NodeList items = child.getChildNodes();
        for (int i = 0; i < items.getLength(); i++) {
            Node x = items.item(i);
            if (x.getNodeName().equalsIgnoreCase(QUERIES)) {
                queries = new ObjectQueries((XMLNode)x);
                }
            }
        Alias alias = new Alias(aliasname, description, queries, "system", true);
        aliases.add(alias);
    }

    /**
     * Standalone run that parses every metrics file and adds the results to the shared Aliases
     * registry, replacing the same-named entries it loaded on creation.
     */
    public static void main(String[] args) {
        MetricsParser mp = new MetricsParser();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        List<Path> paths = FileUtils.getFilesInPackage("oracle/dbtools/raptor/metrics/", "xml");
        cl.getResource("oracle/dbtools/raptor/metrics/sysjob/OsStat.xml");
        try {
            for (Path p: paths) {
               ArrayList<Alias> aliases = mp.processXML(p.toUri().toURL());
               Aliases.getInstance().add(aliases);
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
    }

}
