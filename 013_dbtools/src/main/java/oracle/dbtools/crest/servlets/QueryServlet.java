/*
 * Base of the dictionary-query services. doGet matches the request's path template and hands its
 * parameters to the subclass's answer, which picks a query and calls items. items passes the
 * injected connection and JSON streams with the query to ResultSetItems.answer, which writes the
 * response. Parameters are bound in the order given, so each subclass must list them in its
 * query's placeholder order.
 */
package oracle.dbtools.crest.servlets;

import java.io.IOException;
import java.sql.Connection;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.sdw.util.ResultSetItems;

/**
 * A metadata service that answers a GET with the rows of a dictionary query, as
 * {@link ResultSetItems} writes them, its parameters taken from the path's parameters.
 */
abstract class QueryServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final Connection conn;
	private final JSONStreams json;
	private final PathTemplates pathTemplates;

	QueryServlet(Connection conn, JSONStreams json, PathTemplates pathTemplates) {
		this.conn = conn;
		this.json = json;
		this.pathTemplates = pathTemplates;
	}

	/**
	 * Answers, through {@link #items}, the rows about what the path's parameters name.
	 */
	abstract void answer(Map<String, String> path, HttpServletResponse resp) throws IOException;

	/**
	 * Answers the rows of a query, its parameters bound in order.
	 */
	void items(HttpServletResponse resp, String sql, String... parameters) throws IOException {
		// This method declares only IOException, so ResultSetItems.answer cannot let a
		// SQLException escape; any database failure is dealt with inside it.
		ResultSetItems.answer(resp, json, conn, sql, parameters);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		answer(pathTemplates.matchedTemplate(req).parameters(true), resp);
	}
}
