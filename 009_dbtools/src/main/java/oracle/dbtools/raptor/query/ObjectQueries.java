/*
 * Reads the query elements directly under one DOM node into Query objects and picks the one that
 * fits a connection's database version. Each constructor runs collect once, which reads every
 * query child's text, its minversion and maxversion, and its declared binds, in document order,
 * into the queries list. getQuery asks getQueryNoCache to scan that list and keeps the winner in a
 * concurrent map keyed by the version text, so later calls for the same version skip the scan.
 */
package oracle.dbtools.raptor.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DefaultConnectionIdentifier;

/**
 * The versions of one query, read from the <code>query</code> elements of a node. Each has its
 * text in a <code>sql</code> child (or as its own text) and may limit the database versions it
 * suits with <code>minversion</code> and <code>maxversion</code> attributes. For a connection, the
 * suiting query with the highest minimum version is chosen.
 */
public final class ObjectQueries {
	/**
	 * Chosen query per database version text; a connection with no version, or no connection at
	 * all, shares a single key. Null results are not stored, so a version that no query suits is
	 * scanned again on every call.
	 */
	private final Map<String, Query> chosen = new ConcurrentHashMap<>();
	private final List<Query> queries = new ArrayList<>();

	public ObjectQueries(Node node) {
		// The node's own id becomes the default id of query children that lack one; it is null
		// when the node is not an element or has no id attribute.
		String id = node instanceof Element && ((Element) node).hasAttribute("id") ? ((Element) node).getAttribute("id") : null;
		collect(node, id, null);
	}

	/**
	 * Only the queries of the node whose id is the one given.
	 */
	ObjectQueries(Node node, String id) {
		// Passing the id as both default and filter keeps query children whose id attribute equals
		// it, and also those without an id, since they inherit the given id.
		collect(node, id, id);
	}

	/**
	 * The query for the connection's database, remembered per database version.
	 */
	public Query getQuery(DefaultConnectionIdentifier connection) {
		String version = connection == null ? null : connection.getDatabaseVersion();
		String key = version == null ? "" : version;
		Query query = chosen.get(key);
		if (query == null) {
			query = getQueryNoCache(connection);
			if (query != null) {
				chosen.put(key, query);
			}
		}
		return query;
	}

	/**
	 * @return the query for the connection's database, or null when none suits it
	 */
	public Query getQueryNoCache(DefaultConnectionIdentifier connection) {
		String text = connection == null ? null : connection.getDatabaseVersion();
		Version version = text == null ? null : new Version(text);
		Query best = null;
		for (Query query : queries) {
			// Ties keep the earlier query because newer is strict, so among equal minimum
			// versions, or when neither has one, the first in document order wins. Example:
			// queries with minimum 10 and minimum 12 both suit version 19, so the one with minimum
			// 12 is chosen.
			if (query.suits(version) && (best == null || newer(query, best))) {
				best = query;
			}
		}
		return best;
	}

	public List<Query> getQueries() {
		return queries;
	}

	/**
	 * A query with a minimum version beats one without; one without a minimum never beats any
	 * other.
	 */
	private static boolean newer(Query a, Query b) {
		if (a.getMinVersion() == null) {
			return false;
		}
		return b.getMinVersion() == null || a.getMinVersion().compareTo(b.getMinVersion()) > 0;
	}

	private void collect(Node node, String id, String only) {
		if (node == null) {
			return;
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct children are read; query elements nested deeper are not seen.
			if (child instanceof Element && "query".equals(name(child))) {
				Element query = (Element) child;
				String queryId = query.hasAttribute("id") ? query.getAttribute("id") : id;
				if (only != null && !only.equals(queryId)) {
					continue;
				}
				Query q = new Query(queryId, sql(query), version(query, "minversion"), version(query, "maxversion"));
				q.setBinds(binds(query));
				queries.add(q);
			}
		}
	}

	private static String name(Node node) {
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	private static String sql(Element query) {
		NodeList children = query.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && "sql".equals(name(child))) {
				// A sql child takes precedence; otherwise the whole text of the query element is
				// used, and that text also includes whatever sits inside a binds element.
				return child.getTextContent().trim();
			}
		}
		return query.getTextContent().trim();
	}

	/**
	 * The binds declared in the query's binds element: each bind element's id and tooltip.
	 */
	private static List<Bind> binds(Element query) {
		List<Bind> binds = new ArrayList<>();
		NodeList children = query.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && "binds".equals(name(child))) {
				NodeList bindNodes = child.getChildNodes();
				for (int j = 0; j < bindNodes.getLength(); j++) {
					Node bindNode = bindNodes.item(j);
					if (bindNode instanceof Element && "bind".equals(name(bindNode))) {
						// Each declared bind starts as IN with only its name set; the tooltip is
						// filled in from a tooltip child.
						Bind bind = new Bind(((Element) bindNode).getAttribute("id"), null, null, null, null, Bind.Mode.IN);
						NodeList parts = bindNode.getChildNodes();
						for (int k = 0; k < parts.getLength(); k++) {
							if (parts.item(k) instanceof Element && "tooltip".equals(name(parts.item(k)))) {
								// When a bind has several tooltip children, the last one wins.
								bind.setTooltip(parts.item(k).getTextContent());
							}
						}
						binds.add(bind);
					}
				}
			}
		}
		return binds;
	}

	private static Version version(Element query, String attribute) {
		// An absent attribute gives null, which Query.suits treats as no bound on that side.
		return query.hasAttribute(attribute) ? new Version(query.getAttribute(attribute)) : null;
	}
}
