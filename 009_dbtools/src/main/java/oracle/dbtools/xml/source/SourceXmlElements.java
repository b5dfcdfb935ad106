package oracle.dbtools.xml.source;

/**
 * 
 * Defines the XML elements for the source element of a report descriptor.
 * 
 */
public interface SourceXmlElements {
	
	/** source element */
	public static final String SOURCE_ELEMENT = "source";
	
	/** queryType element */
	public static final String QUERY_TYPE_ELEMENT = "queryType";
	
	/** id attribute */
	public static final String ID_ATTRIBUTE = "id";
	
	/** queries element */
	public static final String QUERIES_ELEMENT = "queries";

}
