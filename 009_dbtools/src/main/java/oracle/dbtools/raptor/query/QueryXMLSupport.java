/*
 * Parses an XML resource once into a map from id to ObjectQueries, then answers lookups by id and
 * connection. The walk gives each non-query element with an id its own group of query children. A
 * query element with an id that sits outside such a group is gathered from its parent, filtered by
 * that id. All other elements are searched deeper.
 */
package oracle.dbtools.raptor.query;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DefaultConnectionIdentifier;

/**
 * The named queries of an XML resource: each element with an <code>id</code> attribute holds the
 * versions of that query in its <code>query</code> children.
 */
public final class QueryXMLSupport {
	private final Map<String, ObjectQueries> queries;

	private QueryXMLSupport(Map<String, ObjectQueries> queries) {
		this.queries = queries;
	}

	/**
	 * @return the version of the named query that suits the connection's database, or null
	 */
	public Query getQuery(String id, Connection conn) {
		ObjectQueries named = queries.get(id);
		return named == null ? null : named.getQuery(DefaultConnectionIdentifier.createIdentifier(conn));
	}

	public static QueryXMLSupport getQueryXMLSupport(MetaResource resource) {
		Map<String, ObjectQueries> queries = new LinkedHashMap<>();
		try (InputStream in = resource.openStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Refusing DOCTYPE declarations stops the parser from reading external entities; a
			// document that has one fails with a SAXException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = factory.newDocumentBuilder().parse(in);
			collect(document.getDocumentElement(), queries);
		} catch (IOException | ParserConfigurationException | SAXException e) {
			// Read and parse failures surface unchecked, so a bad resource stops the caller
			// instead of giving an empty set of queries.
			throw new IllegalStateException("Cannot read the queries of " + resource, e);
		}
		return new QueryXMLSupport(queries);
	}

	private static void collect(Node node, Map<String, ObjectQueries> queries) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element element = (Element) child;
				if (element.hasAttribute("id") && !"query".equals(element.getLocalName())) {
					// A later element with the same id replaces an earlier one, and the walk does
					// not descend into either.
					queries.put(element.getAttribute("id"), new ObjectQueries(element));
				} else if ("query".equals(element.getLocalName()) && element.hasAttribute("id")) {
					// computeIfAbsent makes the first group built for an id win; that group holds
					// every sibling query carrying that id or no id at all.
					queries.computeIfAbsent(element.getAttribute("id"), id -> new ObjectQueries(node, id));
				} else {
					collect(element, queries);
				}
			}
		}
	}
}
