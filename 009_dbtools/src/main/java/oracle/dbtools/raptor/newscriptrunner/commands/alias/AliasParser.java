/*
 * Converts between a list of Alias objects and the aliases XML format. putXML builds a DOM tree of
 * aliases, queries, SQL and binds and writes it to a file. processXML parses a stream into the
 * shared aliases list. Parsing goes from each top-level document node through processNodes, which
 * picks out alias children, to newItem, which builds one Alias per element. The aliases field is
 * cleared at the start of every processXML call and that same list object is returned, so a caller
 * must consume the result before parsing again with the same instance.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AliasParser {
    private static final String ALIAS = "alias";

    private static final String ALIASES = "aliases";

    private static final String DESC = "description";

    private static final String QUERIES = "queries";

    private static final String QUERY = "query";

    private static final String MINVERSION = "minversion";

    private static final String SQL = "sql";

    private static final String BINDS = "binds";

    private static final String BIND = "bind";

    private static final String TOOLTIP = "tooltip";

    private static final String ID = "id";

    /**
     * These three attribute names are read back by newItem exactly as putXML writes them.
     */
    public static final String NAME = "name";
    public static final String NULLDEFAULTS = "nulldefaults";
    public static final String GROUP = "group";


    protected static Logger LOGGER = Logger.getLogger(AliasParser.class.getName());

    /**
     * Result list filled by newItem and reused across processXML calls.
     */
    ArrayList<Alias> aliases = new ArrayList<>();

    public AliasParser() {
    }

    // create and save XML file from ArrayList of Alias
    public void putXML(File f, ArrayList<Alias> aliasAL) throws Exception {
        // Creates the file if it is missing; the later FileOutputStream truncates an existing
        // file, so old content is replaced entirely.
        f.createNewFile();

        Element e = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom = db.newDocument();
        Element rootEle = dom.createElement(ALIASES);
        for (Alias anAlias : aliasAL) {
            e = dom.createElement(ALIAS);
            e.setAttribute(NAME, anAlias.getName());
            // nulldefaults is written only when true; the reader treats an absent attribute as
            // false, so the flag survives a round trip.
            if(anAlias.isNullDefaults()){
                e.setAttribute(NULLDEFAULTS, "true");    
            }
            if(anAlias.getGroup() != null && !anAlias.getGroup().isBlank()){
                e.setAttribute(GROUP, anAlias.getGroup());
            }
            Element desc = dom.createElement(DESC);
            // A null description is written as an empty CDATA section, so the description element
            // is always present.
            desc.appendChild(dom.createCDATASection((anAlias.getDesc() == null) ? "" : anAlias.getDesc()));
            e.appendChild(desc);
            Element queries = dom.createElement(QUERIES);
            for (Query aQuery : anAlias.getQueries().getQueries()) {
                Element query = dom.createElement(QUERY);
                // Queries without a minimum version get "8", the same default that
                // Aliases.add(String, ...) assigns.
                String minVersion = aQuery.getMinversion() != null ? aQuery.getMinversion().toString() : "8";
                query.setAttribute(MINVERSION, minVersion);

                Element sql = dom.createElement(SQL);
                sql.appendChild(dom.createCDATASection(aQuery.getSql()));
                query.appendChild(sql);
                // Host-command SQL keeps its binds separately: when it has host binds, those are
                // written and the regular binds are skipped; otherwise the regular binds are
                // written if there are any. A null or empty list produces no binds element.
                if (Alias.isHostCommand(aQuery.getSql()) && aQuery.getHostBinds() != null && aQuery.getHostBinds().size() > 0 ) {
                    Element binds = dom.createElement(BINDS);
                    for (Bind aBind : aQuery.getHostBinds()) {
                        Element bind = dom.createElement(BIND);
                        bind.setAttribute(ID, aBind.getName());
                        Element tooltip = dom.createElement(TOOLTIP);
                        tooltip.appendChild(dom.createCDATASection(aBind.getTooltip()));
                        bind.appendChild(tooltip);
                        binds.appendChild(bind);
                    }
                    query.appendChild(binds);
                }
                else if (aQuery.getBinds() != null && aQuery.getBinds().size() > 0) {
                    Element binds = dom.createElement(BINDS);
                    for (Bind aBind : aQuery.getBinds()) {
                        Element bind = dom.createElement(BIND);
                        bind.setAttribute(ID, aBind.getName());
                        Element tooltip = dom.createElement(TOOLTIP);
                        tooltip.appendChild(dom.createCDATASection(aBind.getTooltip()));
                        bind.appendChild(tooltip);
                        binds.appendChild(bind);
                    }
                    query.appendChild(binds);
                }
                queries.appendChild(query);
            }
            e.appendChild(queries);
            rootEle.appendChild(e);
        } // end of aliasesAL loop
        dom.appendChild(rootEle);
        FileOutputStream fos = null;
        try {
            // Output is indented by four spaces and encoded as UTF-8, and the text of sql and
            // description elements is emitted as CDATA, so SQL containing < or & needs no
            // escaping.
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.setOutputProperty(OutputKeys.METHOD, "xml");
            tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // cdata tags
            tr.setOutputProperty(OutputKeys.CDATA_SECTION_ELEMENTS, "sql description");
            // 4 spaces indent
            tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            fos = new FileOutputStream(f.getAbsolutePath());
            tr.transform(new DOMSource(dom), new StreamResult(fos));
        } finally {
            if (fos != null) {
                try {
                    // A close failure is only logged, so it does not replace an exception already
                    // thrown by the transform.
                    fos.close();
                } catch (IOException ioe) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ioe.getLocalizedMessage());
                }
            }
        }
    }

    // process the input stream (inputStream) and return an ArrayList of Alias
    public ArrayList<Alias> processXML(InputStream is) throws Exception {
        try {
            DOMParser parser = new DOMParser();
            // Clearing here also empties the list returned by the previous call.
            aliases.clear();
            parser.setPreserveWhitespace(false);
            // Every external entity or DTD reference resolves to empty input, so parsing does not
            // read outside resources.
            parser.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            parser.parse(is);
            XMLDocument document = parser.getDocument();
            NodeList rootNodes = document.getChildNodes();
            // Each top-level node, normally the aliases root, is scanned only for direct alias
            // children; deeper nesting is not searched.
            for (int i = 0; i < rootNodes.getLength(); i++) {
                processNodes(rootNodes.item(i));
            }

        } finally {
            if (is != null) {
                try {
                    // The stream is closed even when parsing fails, and close errors are ignored.
                    is.close();
                } catch (Exception ignore) {
                }
            }
        }
        return aliases;
    }

    // process the URL u using the input stream and return an ArrayList of Alias
    public ArrayList<Alias> processXML(URL u) throws Exception {
        return processXML(u.openStream());
    }

    private void processNodes(Node item) {
        NodeList children = item.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String childName = child.getNodeName();
            // Element names match case-insensitively, so ALIAS or Alias also count.
            if (childName.equalsIgnoreCase(ALIAS)) {
                newItem(child);
            }
        }
    }

    // create new Alias Object and add to class ArrayList aliases
    private void newItem(Node child) {
        // nulldefaults counts only when it equals "true" ignoring case; an absent or different
        // value means false.
        String aliasname = XMLHelper.getAttributeNode(child, NAME);
        String group = XMLHelper.getAttributeNode(child, GROUP);
        String nullDefaults = XMLHelper.getAttributeNode(child, NULLDEFAULTS);
        String desc = "";
        ObjectQueries queries = null;
        NodeList items = child.getChildNodes();
        // If description or queries appears more than once, the last one wins; without a queries
        // child the Alias gets null queries.
        for (int i = 0; i < items.getLength(); i++) {
            Node x = items.item(i);
            if (x.getNodeName().equalsIgnoreCase(DESC)) {
                desc = ParserUtil.getCdataValue(x);
            }
            if (x.getNodeName().equalsIgnoreCase(QUERIES)) {
                queries = new ObjectQueries((XMLNode) x);
            }
        }
        Alias newAlias = new Alias(aliasname, desc, queries, group, "true".equalsIgnoreCase(nullDefaults));
        aliases.add(newAlias);
    }

    // read in the packaged aliases.xml of this package
    public static void main(String[] args) {
        AliasParser ap = new AliasParser();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        URL u = cl.getResource("oracle/dbtools/raptor/newscriptrunner/commands/alias/aliases.xml");
        try {
            ap.processXML(u);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
