/*
 * Bundles what producing one object's metadata needs: the service description, the column query,
 * the JDBC helpers, the connection, the link builder and the JSON streams. The URI is taken from
 * the servlet request at construction. Identity rests only on the service's name, source, path and
 * type plus the base URI, so the working objects do not affect equality or hashing. The class only
 * carries these values; it runs no statement itself.
 */
package oracle.dbtools.rest.metadata.catalog;

import java.sql.Connection;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONStreams;

/**
 * A request for the metadata of an enabled object, with what is needed to produce it. Requests
 * for the same object, through the same base URI, are equal, so its metadata is cached once.
 */
public class MetadataCatalogRequest {

	public MetadataCatalogRequest(HttpServletRequest request, Statement statement,
			MetadataCatalogItemsServlet.Service service, JDBCStatements jdbc, Connection conn, CatalogHyperlinks links,
			JSONStreams json) {
		// Only the URI derived from the servlet request is kept, not the request itself.
		this.uri = UriRequest.uriRequest(request);
		this.statement = statement;
		this.service = service;
		this.jdbc = jdbc;
		this.conn = conn;
		this.links = links;
		this.json = json;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MetadataCatalogRequest)) {
			return false;
		}
		MetadataCatalogRequest other = (MetadataCatalogRequest) obj;
		// The connection, statement, JDBC helpers, links and JSON streams are not compared, so a
		// request on another connection equals one already seen for the same service and base URI.
		// A null service throws NullPointerException here.
		return Objects.equals(service.name, other.service.name) && Objects.equals(service.source, other.service.source)
				&& Objects.equals(service.path, other.service.path) && service.type == other.service.type
				&& Objects.equals(uri.getBaseURI(), other.uri.getBaseURI());
	}

	public Connection getConn() {
		return conn;
	}

	public JDBCStatements getJdbc() {
		return jdbc;
	}

	public JSONStreams getJsonStreams() {
		return json;
	}

	public CatalogHyperlinks getLinks() {
		return links;
	}

	public MetadataCatalogItemsServlet.Service getService() {
		return service;
	}

	/**
	 * The query of the object's columns.
	 */
	public Statement getStatement() {
		return statement;
	}

	public UriRequest getURI() {
		return uri;
	}

	@Override
	public int hashCode() {
		// Uses the same five values as equals; when one method changes, the other must change with
		// it, or hashed lookups will miss.
		return Objects.hash(service.name, service.source, service.path, service.type, uri.getBaseURI());
	}

	private final Connection conn;
	private final JDBCStatements jdbc;
	private final JSONStreams json;
	private final CatalogHyperlinks links;
	private final MetadataCatalogItemsServlet.Service service;
	private final Statement statement;
	private final UriRequest uri;
}
