/*
 * Loads three resource files from the classpath into static maps on first use: templates keyed by
 * a long id holding sets of Substr tied to a DocURL, frequencies from long to int, and railroad
 * entries from int to DocURL. Each getter parses its file once and returns the cached map
 * afterwards; templates and railroads reload while their map is still empty, frequencies only
 * while it is null. Read failures are printed to stderr and whatever was parsed so far is
 * returned. readURL separately fetches the text of a remote URL.
 */
package oracle.dbtools.parser.plsql.doc;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.arbori.util.Service;

@SuppressWarnings("unused") 
public class HarvestDoc {

    public static final String common = "common/";

    private final static String templatesFN = "templates.txt";
    private final static String frequenciesFN = "frequencies.txt";
    private final static String railroadsFN = "railroad.txt";

    static final String path  = "/oracle/dbtools/parser/plsql/doc/";

    /**
     * Cache shared by all callers of getTemplates; an empty map means not yet loaded, so a file
     * that yields no entries is re-read on every call.
     */
    private static Map<Long,Set<Substr>> templates = new HashMap<Long,Set<Substr>>();

    /**
     * Reads templates representing rewrite rules from manuals content.
     */
     public static Map<Long,Set<Substr>> getTemplates() {
        if( templates.size() == 0 ) {
            URL url = HarvestDoc.class.getResource(path + templatesFN);
            try {
                InputStream is = url.openStream();

                // Delimiters are returned as tokens, so while references are being collected the
                // newline tokens are appended too and multi-line reference text keeps its line
                // breaks.
                StringTokenizer st = new StringTokenizer(Service.readFile(is), "\n", true);

                int pos    = 0;
                Map<Integer,String> refs = new HashMap<Integer,String>();

                StringBuilder sb   = new StringBuilder();
                // Template references
                while(st.hasMoreTokens()) {
                    String token = st.nextToken();
                    token = token.replace("\r", "");

                    // "===" ends the reference section; the reference still being built is stored
                    // under the last index before moving on to content.
                    if( token.equals("===") ) {
                        refs.put(pos-1, sb.toString());
                        break;
                    }

                    // References are numbered from 0 in order. Example: lines "0=a", "b", "1=c",
                    // "===" give refs {0:"a\nb\n", 1:"c\n"}, since "1=" stores reference 0 and
                    // "===" stores reference 1.
                    String prefix = "" + pos + "=";
                    if( token.startsWith(prefix) ) {
                        if( pos != 0 ) {
                            refs.put(pos-1, sb.toString());
                            sb = new StringBuilder();
                        }

                        pos++;
                        sb.append(token.substring(prefix.length()));
                    } else {
                        sb.append(token);
                    }
                }

                long   num  = -1;
                // Content
                while(st.hasMoreTokens()) {
                    String token = st.nextToken();

                    // Trimming turns the newline delimiter tokens into empty strings, which the
                    // next check skips.
                    token = token.trim();
                    if( "\n".equals(token) || "".equals(token) )
                        continue;

                    // A header line "N=" opens a new empty set under key N; every following
                    // content line is added to the set of the most recent header.
                    if( token.endsWith("=") ) {
                        num     = Long.parseLong(token.substring(0, token.length()-1));

                        Set<Substr> substrs = new HashSet<Substr>();
                        templates.put(num, substrs);
                        continue;
                    }

                    // Retrieve clues
                    int    from     = -1;
                    int    to       = -1;
                    int    ref      = -1;
                    String doc      = null;
                    String man      = null;
                    long   weight   = -1;

                    // Fields are positional and space-separated: from, to, ref, manual, doc,
                    // weight, each filled in turn while its -1 or null sentinel remains. Example:
                    // "3 7 1 SQL page.htm 12" gives from 3, to 7, ref 1, man "SQL", doc
                    // "page.htm", weight 12; extra fields are ignored.
                    StringTokenizer fields = new StringTokenizer(token, " ");
                    while(fields.hasMoreTokens()) {
                        String field = fields.nextToken();

                        if( from == -1 ) {
                            from = Integer.parseInt(field);
                            continue;
                        }

                        if( to == -1 ) {
                            to = Integer.parseInt(field);
                            continue;
                        }

                        if( ref == -1 ) {
                            ref = Integer.parseInt(field);
                            continue;
                        }

                        if( man == null ) {
                            man = field;
                            continue;
                        }

                        if( doc == null ) {
                            doc = field;
                            continue;
                        }

                        if( weight == -1 ) {
                            weight = Long.parseLong(field);
                        }
                    }

                    // Lines without at least a manual field are dropped. An unrecognised manual
                    // name makes the DocURL constructor throw AssertionError, an Error that passes
                    // by the catch below.
                    if( from == -1 || man == null )
                        continue;

                    // refs.get returns null when the ref index was never defined in the reference
                    // section.
                    Substr substr = new Substr(from, to, refs.get(ref), weight, new DocURL(man, doc));
                    templates.get(num).add(substr);
                }

                is.close();
            } catch(Exception e) {
                System.err.println("Failed to read templates: " + e.getMessage());
            }
        }

        return templates;
     }


     /**
      * Null marks not yet loaded, so an empty frequencies file still counts as loaded and is not
      * re-read.
      */
     private static Map<Long,Integer> frequencies = null;
     public static Map<Long,Integer> getFrequencies() {
         if( frequencies == null ) {
             frequencies = new HashMap<Long,Integer>();

             URL url = HarvestDoc.class.getResource(path + frequenciesFN);
             try {
                 // When the classpath has no such resource, the URL is obtained from
                 // Service.fileNameGitResource instead.
                 if (url == null) {
                     url = Service.fileNameGitResource(HarvestDoc.class, path + frequenciesFN);
                 }

                 InputStream is = url.openStream();
                 StringTokenizer st = new StringTokenizer(Service.readFile(is), "\n");

                 while(st.hasMoreTokens()) {
                     String token = st.nextToken();
                     token = token.trim();

                     // Each line is "key=value"; decode accepts 0x hex, so "0x1F=3" maps 31 to 3.
                     // A line without '=' gives pos -1, substring throws, and the remaining lines
                     // are not read.
                     int pos = token.indexOf('=');
                     String head = token.substring(0, pos);
                     String tail = token.substring(pos+1);

                     frequencies.put(Long.decode(head), Integer.decode(tail));
                 }

                 is.close();
             } catch(Exception e) {
                 System.err.println("Failed to read frequnecies: " + e.getMessage());
             }
         }

         return frequencies;
     }

     private static Map<Integer,DocURL> railroads = new HashMap<Integer,DocURL>();

     /**
      * Same lazy, empty-means-unloaded pattern as getTemplates, mapping a diagram id to its manual
      * page.
      */
     public static Map<Integer,DocURL> getRailroads() {
         if( railroads.size() == 0 ) {
             URL url = HarvestDoc.class.getResource(path + railroadsFN);
             try {
                 InputStream is = url.openStream();
                 StringTokenizer st = new StringTokenizer(Service.readFile(is), "\n");

                 while(st.hasMoreTokens()) {
                     String token = st.nextToken();
                     token = token.trim();

                     int    pos  = token.indexOf('=');
                     String head = token.substring(0, pos);
                     String tail = token.substring(pos+1);

                     // SQLPLUS is excluded here because it also starts with "SQL". Each branch
                     // strips the manual name plus one separator character: "SQL" is 3 letters so
                     // substring(4), "PLSQL" is 5 so substring(6).
                     if( tail.startsWith("SQL") && !tail.startsWith("SQLPLUS") ) {
                         railroads.put(Integer.decode(head), new DocURL(DocURL.Manual.SQL, tail.substring(4)));
                         continue;
                     }

                     if( tail.startsWith("PLSQL") ) {
                         railroads.put(Integer.decode(head), new DocURL(DocURL.Manual.PLSQL, tail.substring(6)));
                         continue;
                     }

                     if( tail.startsWith("SQLPLUS") ) {
                         railroads.put(Integer.decode(head), new DocURL(DocURL.Manual.SQLPLUS, tail.substring("SQLPLUS".length()+1)));
                         continue;
                     }

                     // Unknown prefixes are reported and skipped; loading continues with the next
                     // line.
                     System.err.println("Unknown doc url: " + tail);
                 }

                 is.close();
             } catch(Exception e) {
                 System.err.println("Failed to read railroad diagram URLs: " + e.getMessage());
             }
         }

         return railroads;
     }

    /**
     * Reads contents from the Internet URL.
     * The URL denominates text file.
     *
     * @param masterBNFurl
     * @return
     * @throws Exception
     */
    static String readURL(String masterBNFurl) throws Exception {
    	// PDF and ebook links return an empty string without opening a connection.
    	if(masterBNFurl.endsWith(".pdf") || masterBNFurl.endsWith(".mobi") || masterBNFurl.endsWith(".epub") ) {
    		return "";
    	}
        byte[] bytes = new byte[4096];
        int    bytesRead = 0;
        URL url = new URL(masterBNFurl);
        // One dot is printed per fetched URL as progress output.
        System.out.print('.');
        BufferedInputStream bin = new BufferedInputStream(url.openStream());
        bytesRead = bin.read(bytes, 0, bytes.length);

        StringBuilder sb = new StringBuilder();

        String bytesStr = null;

        int    cut      = 0;
        while(bytesRead != -1) {
            // Each chunk of up to 4096 bytes is decoded separately with the platform default
            // charset.
            bytesStr = new String(bytes, 0, bytesRead);

            // cut is clamped to the decoded length so substring never runs past the end of the
            // decoded chunk.
            cut = bytesRead;
            if( bytesStr.length() < cut )
                cut = bytesStr.length();

            sb.append(bytesStr.substring(0, cut));

            bytesRead = bin.read(bytes, 0, bytes.length);
        }
        bin.close();

        return sb.toString();
    }
}
