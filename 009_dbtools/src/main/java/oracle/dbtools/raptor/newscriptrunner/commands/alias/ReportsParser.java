/*
 * Reads a report descriptor from a URL with a DOM parser, builds a SourceFile from the document
 * and makes one alias for each of its query types that has an id. The list is empty when no
 * descriptor can be built. Parse and I/O errors are thrown to the caller.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.xml.source.QueryType;
import oracle.dbtools.xml.source.SourceFile;
import oracle.xml.parser.v2.DOMParser;

import org.xml.sax.InputSource;

/**
 * Turns each queryType of a report descriptor's source element into an alias named by its id.
 * Each alias is of the "reports" group, with an empty description and nulldefaults on; query types
 * without an id are skipped.
 */
public class ReportsParser {

    private static final String GROUP = "reports"; //$NON-NLS-1$

    // process URL and return Aliases
    public ArrayList<Alias> processXML(URL u) throws Exception {
        ArrayList<Alias> aliases = new ArrayList<>();
        // try-with-resources closes the URL stream once parsing ends, including when parse throws.
        try (InputStream is = u.openStream()) {
            DOMParser parser = new DOMParser();
            parser.setPreserveWhitespace(false);
            // Every external entity or DTD resolves to empty input.
            parser.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader(""))); //$NON-NLS-1$
            parser.parse(is);
            SourceFile source = SourceFile.createDescriptor(parser.getDocument());
            // createDescriptor can return null; the list is then returned empty.
            if (source != null) {
                for (QueryType queryType : source.getSourceElement().getQueryTypes()) {
                    if (queryType.getId() != null) {
                        ObjectQueries queries = queryType.getQueries();
                        // The query type's own ObjectQueries is handed to the alias as is. Alias
                        // stores a non-null one directly, so the two share it.
                        aliases.add(new Alias(queryType.getId(), "", queries, GROUP, true)); //$NON-NLS-1$
                    }
                }
            }
        }
        return aliases;
    }
}
