/*
 * Provides a helper that reads the text held inside an element such as description.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class ParserUtil {

	private static final String QUERY = "query";

	private static final String SQL = "sql";

	private static final String MINVERSION = "minversion";

	private static final String REQUIRED_ACCESS_OBJECTS = "requiredAccessObjects";

	private static final String BINDS = "binds";

	private static final String BIND = "bind";

	private static final String TOOLTIP = "tooltip";

	private static final String ID = "id";

	public ParserUtil() {
	}

	/**
	 * Returns the text of the first child when that child is a Text node, which includes CDATA
	 * sections; otherwise returns the node's own value, which the DOM defines as null for
	 * elements.
	 */
	public static String getCdataValue(Node node){
		Node valueNode = node.getFirstChild();
		String value = node.getNodeValue(); 
		if (valueNode instanceof Text) {
			value = ((Text)valueNode).getTextContent();
		}
		return value;
	}
}
