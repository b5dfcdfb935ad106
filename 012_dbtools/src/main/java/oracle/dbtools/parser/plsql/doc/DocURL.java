package oracle.dbtools.parser.plsql.doc;

import java.io.Serializable;
import java.util.Set;

import oracle.arbori.util.Service;
import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * Railroad element/decriptive style doc paragraph from Oracle doc.
 *
 */
@SuppressWarnings("unused")
public class DocURL implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Package-private and not final, so every base URL is built from its current value on each
	 * call.
	 */
	static String docRoot = "https://docs.oracle.com/";

    /** Specific manual the topic is on. */
    public enum Manual implements Serializable {
		SQL, PLSQL, SQLPLUS;
	
	    /**
	     * Delegates to the public base, so getPrivateURL and getPublicURL currently return the
	     * same string.
	     */
	    public String getBasePrivateURL() {
			return getBasePublicURL();
		}
		
		public String getBasePublicURL() {
		      switch(this) {
		      case SQL:
		    	  return docRoot + "en/database/oracle/oracle-database/23/sqlrf/";
		      case PLSQL:
		    	  return docRoot + "en/database/oracle/oracle-database/23/lnpls/";
		      case SQLPLUS:
		    	  return docRoot + "en/database/oracle/oracle-database/19/sqpqr/";
		      default:
		      }
		      // Reached only if a constant is added to Manual without a matching case above.
		      throw new AssertionError("VT:impossible");
		}
		
	}
    /** Manual the paragraph is in. */
    public Manual man;
    /** paragraph with URL. */
    public final String pageParagraph;
    
    /**
     * Construct from manual and page paragraph.
     * 
     * @param man
     * @param doc
     */
    public DocURL(Manual man, String doc) {
        this.pageParagraph = doc;
        this.man = man;
    }
    
    /**
     * Construct from manual name and page paragraph.
     * 
     * @param man
     * @param doc
     */
    public DocURL(String man, String doc) {
        this.pageParagraph = doc;
        // Only exact, case-sensitive enum names match; any other value, including null, throws
        // AssertionError, so callers must pass "SQL", "PLSQL" or "SQLPLUS".
        if( Manual.SQL.toString().equals(man) ) {
        	this.man = Manual.SQL;
        } else if( Manual.PLSQL.toString().equals(man) ) {
        	this.man = Manual.PLSQL;
        } else if( Manual.SQLPLUS.toString().equals(man) ) {
        	this.man = Manual.SQLPLUS;
        } else {
        	throw new AssertionError(man + "??");
        }
    }
    
    /**
     * Calculate and return Oracle documentation page.
     * @return
     */
    public String getPublicURL() { 
    	// Base URLs end with '/', so pageParagraph supplies the rest of the path with no separator
    	// added, e.g. SQL with "abc.html" gives docRoot +
    	// "en/database/oracle/oracle-database/23/sqlrf/abc.html".
    	return man.getBasePublicURL() + pageParagraph;
    }
    
    /**
     * Calculate and return Oracle documentation page (internal).
     * @return
     */
    public String getPrivateURL() { 
    	return man.getBasePrivateURL() + pageParagraph;
    }
    
    @Override
    public String toString() {
        return getPublicURL();
    }
    
    public static void main(String[] args){
        int regexp_like_condition = SqlEarley.getInstance().getSymbol("regexp_like_condition");
        int where_clause = SqlEarley.getInstance().getSymbol("where_clause");
        // The key is the pair of grammar symbol ids built by Service.lPair, matching the numeric
        // group keys in templates.txt.
        Set<Substr> templates = HarvestDoc.getTemplates().get(Service.lPair(regexp_like_condition, where_clause));

        for(Substr t: templates) {
            System.out.println(t.toString());
        }
    }
    
    public Object getMan() {
        return man;
    }

    public String getPageParagraph() {
        return pageParagraph;
    }
}
