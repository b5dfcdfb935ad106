package oracle.dbtools.restsql.response;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.hyperlinks.Hyperlinks;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.jdbc.JSONItemWriter;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.ResponseFormat;

/**
 * Writes the results of a script as JSON: an {@code env} object, then an {@code items} array with
 * an object per statement run, holding its id and type, its text, its result set, the number of
 * rows it changed and its binds, as the response format asks, or its error.
 */
public class JSONSQLWriter implements SQLResponseWriter {

	public JSONSQLWriter(HttpServletRequest request, HttpServletResponse response, SQLDependencies sqlDeps,
			ResponseFormat responseFormat) throws IOException {
		this.sqlDeps = sqlDeps;
		this.format = responseFormat;
		this.uri = UriRequest.uriRequest(request);
		this.json = sqlDeps.json.jsonWriter(response.getWriter());
	}

	@Override
	public void endResponse() throws IOException {
		json.endArray();
		json.endObject();
		json.flush();
	}

	@Override
	public void error(int statementId, String statementType, String statementText, SQLException error) throws IOException {
		json.startObject();
		header(statementId, statementType, statementText);
		json.propertyName("errorCode");
		json.value(error.getErrorCode());
		json.property("errorMessage", error.getMessage());
		if (error.getSQLState() != null) {
			json.property("sqlState", error.getSQLState());
		}
		json.endObject();
	}

	@Override
	public void query(int statementId, String statementText, ResultSet rs, long offset, long limit)
			throws IOException, SQLException {
		json.startObject();
		header(statementId, "query", statementText);
		json.propertyName("resultSet");
		json.startObject();
		if (format.getResultSetMetaData()) {
			metadata(rs.getMetaData());
		}
		json.propertyName("items");
		json.startArray();
		JSONItemWriter writer = new JSONItemWriter(sqlDeps, uri, json, null);
		long position = 0;
		long count = 0;
		boolean hasMore = false;
		while (rs.next()) {
			if (position++ < offset) {
				continue;
			}
			if (limit > 0 && count >= limit) {
				hasMore = true;
				break;
			}
			Map<String, Object> row = sqlDeps.resultSets.columns(rs, Collections.emptySet(), format.getNumberAsString());
			writer.writeItem(row, Hyperlinks.setBuilder().build(),
					JSONItemWriter.Options.builder().createHyperLinks(false).build());
			count++;
		}
		json.endArray();
		json.propertyName("hasMore");
		json.value(hasMore);
		if (limit > 0) {
			json.propertyName("limit");
			json.value(limit);
		}
		json.propertyName("offset");
		json.value(offset);
		json.propertyName("count");
		json.value(count);
		json.endObject();
		if (format.getResponse()) {
			json.propertyName("response");
			json.startArray();
			json.endArray();
		}
		if (format.getResult()) {
			json.propertyName("result");
			json.value(0);
		}
		json.endObject();
	}

	@Override
	public void startResponse() throws IOException {
		json.startObject();
		json.propertyName("env");
		json.startObject();
		json.property("defaultTimeZone", TimeZone.getDefault().getID());
		json.endObject();
		json.propertyName("items");
		json.startArray();
	}

	@Override
	public void statement(int statementId, String statementType, String statementText, int result,
			Map<String, Object> outBinds) throws IOException, SQLException {
		json.startObject();
		header(statementId, statementType, statementText);
		if (format.getResponse()) {
			json.propertyName("response");
			json.startArray();
			json.endArray();
		}
		if (format.getResult()) {
			json.propertyName("result");
			json.value(result);
		}
		if (format.getBinds() && outBinds != null && !outBinds.isEmpty()) {
			json.propertyName("binds");
			json.startArray();
			JSONItemWriter writer = new JSONItemWriter(sqlDeps, uri, json, null);
			for (Map.Entry<String, Object> bind : outBinds.entrySet()) {
				json.startObject();
				json.property("name", bind.getKey());
				json.propertyName("result");
				writer.writeValue(bind.getValue());
				json.endObject();
			}
			json.endArray();
		}
		json.endObject();
	}

	private void header(int statementId, String statementType, String statementText) {
		if (format.getStatementInformation()) {
			json.propertyName("statementId");
			json.value(statementId);
			json.property("statementType", statementType);
		}
		if (format.getStatementText()) {
			json.property("statementText", statementText);
		}
	}

	private void metadata(ResultSetMetaData metadata) throws SQLException {
		json.propertyName("metadata");
		json.startArray();
		for (int column = 1; column <= metadata.getColumnCount(); column++) {
			json.startObject();
			json.property("columnName", metadata.getColumnName(column));
			json.property("jsonColumnName", metadata.getColumnLabel(column).toLowerCase());
			json.property("columnTypeName", metadata.getColumnTypeName(column));
			json.property("columnClassName", metadata.getColumnClassName(column));
			json.propertyName("precision");
			json.value(metadata.getPrecision(column));
			json.propertyName("scale");
			json.value(metadata.getScale(column));
			json.propertyName("isNullable");
			json.value(metadata.isNullable(column));
			json.endObject();
		}
		json.endArray();
	}

	private final ResponseFormat format;
	private final JSONWriter json;
	private final SQLDependencies sqlDeps;
	private final UriRequest uri;
}
